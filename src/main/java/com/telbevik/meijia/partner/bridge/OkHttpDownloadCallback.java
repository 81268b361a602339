/*
 * Adapts OkHttp's enqueue callback to DownloadListener. A network failure reaches onError with the
 * exception's text. Any response, whatever its status code, is streamed to a file in targetDir by
 * saveResponseToFile.
 */
package com.telbevik.meijia.partner.bridge;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class OkHttpDownloadCallback implements Callback {
    final ImageUtils.DownloadListener listener;
    final String targetDir;

    OkHttpDownloadCallback(ImageUtils.DownloadListener listener, String targetDir) {
        this.listener = listener;
        this.targetDir = targetDir;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onError(e.toString());
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        ImageUtils.saveResponseToFile(targetDir, response, listener);
    }
}
