/*
 * Connects a finished download to image decoding. It keeps one request's size, width, height,
 * noData and bridge callback. On completion it passes the downloaded path to decodeAsync as a
 * "net" source, which deletes the file after decoding. Progress is ignored, and a failure invokes
 * the callback with the single argument "error".
 */
package com.telbevik.meijia.partner.bridge;

import com.facebook.react.bridge.Callback;

final class DownloadCallbackListener implements ImageUtils.DownloadListener {

    private final int size;
    private final int width;
    private final int height;
    private final boolean noData;
    private final Callback callback;

    DownloadCallbackListener(int size, int width, int height, boolean noData, Callback callback) {
        this.size = size;
        this.width = width;
        this.height = height;
        this.noData = noData;
        this.callback = callback;
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onComplete(String path) {
        // The "net" source type makes decodeAsync delete this downloaded file once it has tried to
        // decode it.
        ImageUtils.decodeAsync(path, "net", size, width, height, noData, callback);
    }

    @Override
    public void onError(String msg) {
        if (callback != null) {
            callback.invoke("error");
        }
    }
}
