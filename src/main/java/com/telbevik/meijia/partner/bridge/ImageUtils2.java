package com.telbevik.meijia.partner.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from "http…" URLs (OkHttp) or file paths off the main thread and answers on it.
 */
public class ImageUtils2 {
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int THUMB_SIZE = 150;

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The image's bytes as loaded, or null when it cannot be loaded. */
    public static void loadImage(Context context, String url, BytesCallback callback) {
        executor.execute(() -> {
            byte[] bytes;
            try {
                bytes = readBytes(url);
            } catch (IOException e) {
                bytes = null;
            }
            byte[] result = bytes;
            mainHandler.post(() -> callback.onImage(result));
        });
    }

    /** A JPEG thumbnail of at most 150 px a side, or an empty array when it cannot be loaded. */
    public static void loadSmallImage(Context context, String url, BytesCallback callback) {
        executor.execute(() -> {
            byte[] thumb = new byte[0];
            try {
                byte[] bytes = readBytes(url);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    thumb = bitmapToBytes(Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
                }
            } catch (IOException ignored) {
            }
            byte[] result = thumb;
            mainHandler.post(() -> callback.onImage(result));
        });
    }

    /** The image saved to a file in the cache, or null when it cannot be loaded. */
    public static void loadImageFile(Context context, String url, FileCallback callback) {
        executor.execute(() -> {
            File file = new File(context.getCacheDir(), "img_" + System.nanoTime());
            try {
                saveImage(url, file);
            } catch (IOException e) {
                file.delete();
                file = null;
            }
            File result = file;
            mainHandler.post(() -> callback.onFile(result));
        });
    }

    /** Fetches the image as readBytes does and writes it to the target file. */
    public static File saveImage(String url, File target) throws IOException {
        byte[] bytes = readBytes(url);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
        return target;
    }

    /** Reads an "http…" URL with OkHttp, or else a file path. */
    public static byte[] readBytes(String url) throws IOException {
        if (!url.startsWith("http")) {
            return Files.readAllBytes(new File(url).toPath());
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** JPEG bytes of the bitmap; an empty array for null. */
    public static byte[] compressToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Decodes base64 image data, with or without a "data:…;base64," prefix; null if it is none. */
    public static Bitmap decodeBase64Bitmap(String data) {
        return ImageUtils.decodeBase64(base64Body(data));
    }

    /** The base64 text after a "data:…;base64," prefix, or the whole string when it has none. */
    static String base64Body(String data) {
        int start = data.indexOf(";base64,");
        return start >= 0 ? data.substring(start + 8) : data;
    }

    public interface BytesCallback {
        void onImage(byte[] bytes);
    }

    public interface FileCallback {
        void onFile(File file);
    }
}
