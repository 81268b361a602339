/*
 * Answers a pending web file-chooser request with a null result, used when the picker dialog is
 * cancelled or a chooser cannot be launched, so the page is not left waiting.
 */
package com.telbevik.meijia.partner.widget;

import android.content.DialogInterface;

class FileChooserCancelListener implements DialogInterface.OnCancelListener {

    final WebViewFrame.FileChooserChromeClient chromeClient;

    FileChooserCancelListener(WebViewFrame.FileChooserChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消了选择，回传空结果
        if (chromeClient.uploadMessage != null) {
            chromeClient.uploadMessage.onReceiveValue(null);
            // Clearing the field lets the next request start without first closing a stale
            // callback.
            chromeClient.uploadMessage = null;
        } else if (chromeClient.filePathCallback != null) {
            chromeClient.filePathCallback.onReceiveValue(null);
            chromeClient.filePathCallback = null;
        }
    }
}
