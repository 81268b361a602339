package com.telbevik.meijia.partner.bridge;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

    /** The app's folder in the shared Pictures directory, where saved images go. */
    public static File getAppDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "partner");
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
            int start = data.indexOf(";base64,");
            bytes = Base64.decode(start >= 0 ? data.substring(start + 8) : data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0) {
            return null;
        }
        try {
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
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers the image with the media store, so galleries list it, and returns its content URI;
     * when the store refuses it, the app's FileProvider URI.
     */
    public static Uri getMediaUri(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
        return uri != null ? uri : BaseFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
