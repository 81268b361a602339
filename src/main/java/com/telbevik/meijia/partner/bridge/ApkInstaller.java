/*
 * Downloads an update APK with OkHttp, streaming it into a cache subfolder, then renames it into
 * the app's external Downloads folder and reports through DownloadListener. installApk then opens
 * that file with the package installer through a FileProvider content URI. getDownloadFile and
 * downloadFile read AddressUtil.appContext, so it must be set before either is used.
 */
package com.telbevik.meijia.partner.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telbevik.meijia.partner.base.BaseFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the update APK and hands it to the system installer.
 */
public class ApkInstaller {

    /** Where a finished download of that name is kept. */
    public static File getDownloadFile(String name) {
        return new File(AddressUtil.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Streams the file into dirName under the cache, reporting percent progress, then moves it to
     * getDownloadFile(fileName). The listener is called on OkHttp's thread.
     */
    public static void downloadFile(String url, String dirName, String fileName, DownloadListener listener) {
        // A new client is built for each call, and enqueue returns at once, so the result arrives
        // only through the callbacks below.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only failures that produce no response at all end here; nothing has been written
                // yet, so there is nothing to clean up.
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(AddressUtil.appContext.getCacheDir(), dirName);
                File part = new File(dir, fileName);
                File target = getDownloadFile(fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body is thrown into the same catch as I/O
                    // errors, so the listener gets onFailed in every case.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    dir.mkdirs();
                    // contentLength is -1 when the server sends no length; then no progress is
                    // reported, only the final onSuccess or onFailed.
                    long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int len; (len = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // The percent is computed in long before narrowing, e.g. 4096 of
                                // 16384 bytes gives 4096*100/16384 = 25.
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    target.getParentFile().mkdirs();
                    // renameTo reports failure by returning false instead of throwing, so the
                    // false result is turned into an exception to reach the shared cleanup.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot move " + part);
                    }
                    listener.onSuccess(target);
                } catch (IOException e) {
                    // Deletes the partly written file; if none was created, delete just returns
                    // false.
                    part.delete();
                    listener.onFailed();
                }
            }
        });
    }

    public static void installApk(Context context, File apk) {
        // The authority is the package name plus ".fileprovider"; the installer reads the APK
        // through this content URI, not through a file path.
        Uri uri = BaseFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a context that is not an activity start the installer; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * onProgress may never be called when the length is unknown; a download ends with onSuccess or
     * onFailed.
     */
    public interface DownloadListener {
        void onProgress(int percent);

        void onSuccess(File file);

        void onFailed();
    }
}
