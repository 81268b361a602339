/*
 * Turns an image reference from the React Native bridge into a scaled, rotated and compressed
 * JPEG. The JPEG is saved to a file and reported to a bridge Callback. The file also holds plain
 * helpers that fetch bytes, thumbnails or cache files. handleImageRequest reads the options, waits
 * for a permission grant and calls the private loadImage. That method sends http URLs through
 * download, OkHttpDownloadCallback, saveResponseToFile and DownloadCallbackListener. Data URLs,
 * existing paths and bare base64 go straight to decodeAsync, which decodes on a shared five-thread
 * pool where saveAndRespond finishes the work. The public load helpers also run on that pool but
 * post their results to the main thread.
 */
package com.telbevik.meijia.partner.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Scales, compresses and decodes images, and loads them from "http…" URLs (OkHttp) or file paths
 * off the main thread, answering on it.
 */
public class ImageUtils {

    // 固定线程池
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Only the public load helpers post through this handler; decodeAsync does not, so bridge
     * callbacks from the picker path fire on a pool thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Longest side, in pixels, of thumbnails made by loadSmallImage.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * path holds a file path for "net" and "local", and the base64 text itself for "base64". Any
     * other source type yields a null bitmap, which saveAndRespond reports as ("error", "").
     * Decoding, saving and the callback all run on a pool thread.
     */
    static void decodeAsync(String path, String sourceType, final int size, final int width, final int height, final boolean noData, final Callback callback) {
        executor.submit(() -> {
            final Bitmap bitmap;
            switch (sourceType) {
                case "net":
                    File file = new File(path);
                    // The downloaded file is removed right after this decode, even when decodeFile
                    // returns null.
                    bitmap = decodeFile(file);
                    //从文件路径获取图片后删除网络下载的文件
                    file.delete();
                    break;
                case "local":
                    bitmap = decodeFile(new File(path));
                    break;
                case "base64":
                    // base64decode
                    bitmap = decodeBase64(path);
                    break;
                default:
                    bitmap = null; // 兜底处理
            }
            saveAndRespond(bitmap, size, width, height, noData, callback);
        });
    }

    /**
     * Streams the body to a file named by the current millis in targetDir. A failure, including
     * a null body, goes to onError.
     */
    static void saveResponseToFile(String targetDir, Response response, DownloadListener listener) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            long total = response.body().contentLength();
            // The file is named by the current time in milliseconds and has no extension.
            File file = new File(targetDir, System.currentTimeMillis() + "");
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Progress is sum / total * 100 as a float, truncated to an int: with a
                // contentLength of 4096, reading 2048 bytes reports 50.
                int progress = (int) (sum * 1.0f / total * 100);
                // 下载中
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
            fos.flush();
            // 下载完成
            if (listener != null) {
                // onComplete runs inside the try, so an exception thrown by it, or by onProgress,
                // is also passed to onError.
                listener.onComplete(file.getAbsolutePath());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.toString());
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void openPicker(AppCompatActivity activity, PermissionRequester.GrantedCallback grantedCallback) {
        // With a null activity, neither the permission request nor the load happens, and the
        // bridge callback is never invoked.
        if (activity == null) return;

        PermissionRequester permissionRequester = new PermissionRequester(activity);
        // Only permission code 1 is requested, and loading continues solely through
        // grantedCallback.
        permissionRequester.addPermissions(new int[]{1});
        permissionRequester.requestPermissions(grantedCallback);
    }

    private static void loadImage(Context context, String path, final int size, final int width, final int height, final String outType, final boolean noData, final Callback callback) {
        // A null or empty path returns without invoking the callback.
        if (TextUtils.isEmpty(path)) return;
        // startsWith("http") also matches https URLs, and downloads land in the app's files
        // directory.
        if (path.startsWith("http")) {
            download(context.getFilesDir().getAbsolutePath(), path, new DownloadCallbackListener(size, width, height, noData, callback));
        } else if (path.startsWith("data:image") && path.contains(";base64,")) {
            // split(",")[1] keeps the text between the first and second commas, so
            // "data:image/png;base64,AAAA" gives "AAAA".
            String base64 = path.split(",")[1];
            decodeAsync(base64, "base64", size, width, height, noData, callback);
        } else if (new File(path).exists()) {
            decodeAsync(path, "local", size, width, height, noData, callback);
        } else {
            // Anything else is tried as bare base64; if it does not decode, the caller gets
            // ("error", "").
            decodeAsync(path, "base64", size, width, height, noData, callback);
        }
    }

    /**
     * Runs on a pool thread. The steps are scale, then a fixed 90-degree rotation, then
     * compression under the size limit, then base64 encoding. The same base64 text is saved to a
     * file by FileUtils and optionally returned.
     */
    private static void saveAndRespond(Bitmap bitmap, int size, int width, int height, boolean noData, Callback callback) {
        if (bitmap == null) {
            if (callback != null) {
                callback.invoke("error", "");
            }
            return;
        }
        // step1： scaleBitmap
        Bitmap scaleBitmap = scaleBitmap(bitmap, width, height);
        // rotate
        Bitmap bmp = rotateBitmap(90, scaleBitmap);
        // step2： compress
        byte[] bytes = compressToLimit(bmp, size);
        // size is the byte limit given to compressToLimit, where 0 or less means its 2 MiB
        // default.
        String base64 = encodeBase64(bytes);
        File file = FileUtils.saveBase64File(base64);

        // A null file from FileUtils.saveBase64File ends the request with ("error", "").
        if (file == null || bmp == null) {
            if (callback != null) {
                callback.invoke("error", "");
            }
            return;
        }

        WritableMap map = new WritableNativeMap();
        // With noData, the base64 payload stays off the bridge and only the file uri carries the
        // image.
        if (!noData) {
            map.putString("data", base64);
        } else {
            map.putString("data", "");
        }
        map.putString("uri", "file://" + file.getAbsolutePath());
        // These are the rotated bitmap's dimensions, so a 1000x750 scaled image is reported as
        // width 750 and height 1000.
        map.putInt("width", bmp.getWidth());
        map.putInt("height", bmp.getHeight());
        // The saved file's length in bytes, passed as a double.
        map.putDouble("fileSize", file.length());
        map.putString("type", "image/jpeg");
        map.putString("fileName",file.getName());

        // An empty base64 string, which encodeBase64 returns on failure, reports "error" but still
        // sends the map.
        if (!TextUtils.isEmpty(base64)) {
            if (callback != null) {
                callback.invoke("success", map);
            }
        } else {
            if (callback != null) {
                callback.invoke("error", map);
            }
        }
    }

    // decodeBase64
    public static Bitmap decodeBase64(String input) {
        try {
            // Invalid base64 throws and yields null, and bytes that are not an image make
            // decodeByteArray return null.
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void download(String path, String url, DownloadListener listener) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().url(url).build();
        final Call call = okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's own threads; the listener hears back through
        // OkHttpDownloadCallback.
        call.enqueue(new OkHttpDownloadCallback(listener, path));
    }

    /**
     * 按质量压缩到指定大小以内
     */
    public static byte[] compressToLimit(Bitmap bitmap, int maxBytes) {
        // Quality goes 100, then 90, 80 and so on down to 10, then a last try at 1, re-encoding
        // while the output is at least maxBytes. With the 2 MiB default, a 3 MB first pass and a
        // 1.8 MB pass at 90 return the quality-90 bytes. After quality 1 the result can still
        // exceed the limit.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // 初始压缩一次
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // A maxBytes of 0 or less becomes 2,097,152 bytes.
            if (maxBytes <= 0) maxBytes = 1024 * 1024 * 2;
            boolean breakFlag = false;
            // 循环压缩（减少质量）
            while (baos.toByteArray().length >= maxBytes) {
                // reset discards the previous attempt, so only the latest encoding is kept.
                baos.reset();
                quality -= 10;
                if (quality <= 0) {
                    quality = 1;
                    breakFlag = true;  // 最后一次强制压缩
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                if (breakFlag) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception is thrown, whatever was encoded so far, possibly nothing, is returned.
        return baos.toByteArray();
    }

    public static Bitmap decodeFile(File file) {
        // An inSampleSize of 1 decodes at full resolution. A missing or unreadable file, or any
        // other exception, gives null.
        try (FileInputStream fis = new FileInputStream(file)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            return BitmapFactory.decodeStream(fis, null, options);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 图片缩放
     */
    private static Bitmap scaleBitmap(Bitmap origin, int reqWidth, int reqHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        // 1. 计算目标宽高
        if (reqWidth != 0 && reqHeight != 0) {
            // 宽高都指定时，按原图比例重新计算其中一边
            if (width >= height) {
                // Landscape or square images keep reqWidth: a 4000x3000 image with 800x800
                // requested gets height 800*3000/4000 = 600.
                reqHeight = reqWidth * height / width;
            } else {
                // Portrait images keep reqHeight: a 3000x4000 image with 800x800 requested gets
                // width 600.
                reqWidth = reqHeight * width / height;
            }
        } else if (reqWidth == 0 && reqHeight == 0) {
            // 都为0时，长边不超过1000，不放大
            reqWidth = 1000;
            // The long side is capped at 1000 and never enlarged: 4000x3000 becomes 1000x750 and
            // 600x400 stays 600x400. Square images take the else branch.
            if (width > height) {
                if (width <= reqWidth) {
                    reqWidth = width;
                }
                // 按原图宽高比计算高度
                reqHeight = reqWidth * height / width;
            } else {
                // Portrait: 3000x4000 becomes 750x1000, and integer division truncates the derived
                // side.
                if (height > 1000) {
                    reqHeight = 1000;
                } else {
                    reqHeight = height;
                }
                reqWidth = reqHeight * width / height;
            }
        } else if (reqWidth == 0) {
            // 宽为0，按原图比例计算宽
            reqWidth = reqHeight * width / height;
        } else {
            // 高为0，按原图比例计算高
            reqHeight = reqWidth * height / width;
        }

        // 2. 保持宽高比例，避免图片变形
        float scaleWidth = ((float) reqWidth) / width;
        // Scale factors are computed separately per axis from the integer targets, so truncation
        // can make them differ very slightly.
        float scaleHeight = ((float) reqHeight) / height;

        // 3. 按比例创建新Bitmap
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The whole origin is used, and filter true smooths the resampling.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * 编码Base64
     */
    private static String encodeBase64(byte[] bytes) {
        // Base64.DEFAULT inserts line breaks into the output. On failure "" is returned, which
        // saveAndRespond reports as an error.
        String encodedString = "";
        try {
            encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * A missing url becomes "", which ends in no response at all. "wh" overrides both width and
     * height. noData defaults to true, so base64 data is omitted unless the caller asks for it.
     * context must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public static void handleImageRequest(Context context, ReadableMap options, Callback callback) {
        String source = options.hasKey("url") ? options.getString("url") : "";
        int size = options.hasKey("size") ? options.getInt("size") : 0;
        int width = options.hasKey("width") ? options.getInt("width") : 0;
        int height = 0;
        if (options.hasKey("height")) {
            height = options.getInt("height");
        }
        if (options.hasKey("wh")) {
            width = options.getInt("wh");
            height = width;
        }
        boolean noData = options.hasKey("noData") ? options.getBoolean("noData") : true;

        // Copies are needed because the lambda may capture only effectively final locals.
        int finalWidth = width;
        int finalHeight = height;
        openPicker((AppCompatActivity) context, result -> {
            // The grant result passed to this lambda is not examined.
            loadImage(context, source, size, finalWidth, finalHeight, "base64", noData, callback);
        });
    }

    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        // Any multiple of 360, including 0 and negatives, returns the same instance with no new
        // bitmap.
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
                // Only IOException is caught. The callback always runs on the main thread and gets
                // null on failure.
                bytes = readBytes(url);
            } catch (IOException e) {
                bytes = null;
            }
            // A final copy is needed because bytes is assigned in two branches and the posted
            // lambda must capture an effectively final local.
            byte[] result = bytes;
            mainHandler.post(() -> callback.onImage(result));
        });
    }

    /** A JPEG thumbnail of at most 150 px a side, or an empty array when it cannot be loaded. */
    public static void loadSmallImage(Context context, String url, BytesCallback callback) {
        executor.execute(() -> {
            // The empty array stays the result when the bytes fail to load or do not decode to an
            // image.
            byte[] thumb = new byte[0];
            try {
                byte[] bytes = readBytes(url);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap != null) {
                    // scale = min(1, 150 / longer side): 3000x2000 gives 0.05 and a 150x100
                    // thumbnail, while 100x80 keeps a scale of 1. Math.max(1, …) keeps each side
                    // at least one pixel.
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
            // System.nanoTime gives each file its own name in the cache directory. On IOException
            // the partial file is deleted and null is delivered.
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
        // The whole image is held in memory before writing, and an existing target file is
        // overwritten.
        byte[] bytes = readBytes(url);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
        return target;
    }

    /** Reads an "http…" URL with OkHttp, or else a file path. */
    public static byte[] readBytes(String url) throws IOException {
        if (!url.startsWith("http")) {
            // Any string not starting with "http" is treated as a local path and read in full.
            return Files.readAllBytes(new File(url).toPath());
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body throws an IOException naming the status and URL.
            // try-with-resources closes the response on every path.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed JPEG quality of 85, used for thumbnails.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /** JPEG bytes of the bitmap; an empty array for null. */
    public static byte[] compressToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fixed JPEG quality of 90, higher than bitmapToBytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Decodes base64 image data, with or without a "data:…;base64," prefix; null if it is none. */
    public static Bitmap decodeBase64Bitmap(String data) {
        return decodeBase64(base64Body(data));
    }

    /** The base64 text after a "data:…;base64," prefix, or the whole string when it has none. */
    static String base64Body(String data) {
        int start = data.indexOf(";base64,");
        // 8 is the length of ";base64,", so "data:image/png;base64,AAAA" yields "AAAA". Only the
        // first occurrence counts.
        return start >= 0 ? data.substring(start + 8) : data;
    }

    public interface BytesCallback {
        void onImage(byte[] bytes);
    }

    public interface FileCallback {
        void onFile(File file);
    }

    /**
     * saveResponseToFile calls onProgress after each chunk, then onComplete with the file's
     * absolute path. If anything in that sequence throws, it calls onError instead.
     */
    interface DownloadListener {
        void onProgress(int percent);

        void onComplete(String filePath);

        void onError(String msg);
    }
}
