/*
 * Handles a download started in the X5 WebView by handing its URL to whatever app can view it; the
 * user agent, disposition, MIME type and length are not used.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Opens a download link with the system's viewer for it.
 */
class WidgetDownloadListener implements DownloadListener {
    final WebViewWidget widget;

    WidgetDownloadListener(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the widget's context start the viewer even when that context is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        widget.getContext().startActivity(intent);
    }
}
