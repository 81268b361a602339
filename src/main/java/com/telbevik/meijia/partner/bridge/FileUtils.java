package com.telbevik.meijia.partner.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.telbevik.meijia.partner.base.BaseFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Files of saved images: the app's picture folder, base64 images written out, and their URIs.
 */
public class FileUtils {

    /** The app's own Pictures folder, where saved images go before the media store gets a copy. */
    public static File getAppDirectory() {
        File dir = AddressUtil.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is returned whether it already existed or was just created.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes base64 image data (with or without a "data:…;base64," prefix) to a new JPEG file in
     * the app directory; null when the string is not base64 image data.
     */
    public static File saveBase64File(String data) {
        byte[] bytes;
        try {
            // Malformed base64 throws IllegalArgumentException, which becomes null.
            bytes = Base64.decode(ImageUtils.base64Body(data), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header to get the size; no pixels are decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        // outWidth stays at -1 when the bytes are not a decodable image.
        if (bounds.outWidth <= 0) {
            return null;
        }
        try {
            // createTempFile adds a random part to the name, so two saves in the same millisecond
            // still get separate files.
            File file = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", getAppDirectory());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyFile(File source, File target) {
        try {
            // Overwrites the target. Any I/O failure gives false.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds a copy of the image to the media store, so galleries list it, and returns its content
     * URI; when the store refuses it, the app's FileProvider URI of the file.
     */
    public static Uri getMediaUri(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Q, the store keeps its own copy under Pictures and the bytes are copied into it.
        // Before Q, DATA points the entry at the existing file and nothing is copied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    Files.copy(file.toPath(), out);
                }
            }
            if (uri != null) {
                return uri;
            }
        } catch (Exception ignored) {
        }
        // Same authority as ApkInstaller, so the same provider serves both.
        return BaseFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
