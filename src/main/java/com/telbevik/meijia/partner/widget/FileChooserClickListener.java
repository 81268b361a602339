/*
 * Handles a tap in the two-item photo dialog. Item 0 opens a content picker for the page's
 * accepted MIME type under request code 1000, and any other item hands off to the camera. Results
 * come back through WebViewFrame.onActivityResult. A launch failure falls back to the cancel path.
 */
package com.telbevik.meijia.partner.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.telbevik.meijia.partner.logging.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class FileChooserClickListener implements DialogInterface.OnClickListener {

    final WebViewFrame.FileChooserChromeClient chromeClient;
    final String mimeType;

    FileChooserClickListener(WebViewFrame.FileChooserChromeClient chromeClient, String mimeType) {
        this.chromeClient = chromeClient;
        this.mimeType = mimeType;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {

        if (which == 0) {
            // 选择照片
            Intent galleryIntent = new Intent();
            galleryIntent.setType(mimeType);
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                // WebViewFrame.onActivityResult matches 1000 to route the picked content URI to
                // the waiting callback.
                chromeClient.frame.activity.startActivityForResult(galleryIntent, 1000);
            } catch (Exception e) {
                Logger.logError(e);
                Toast.makeText(chromeClient.frame.getContext(), "无法打开选择照片程序", Toast.LENGTH_SHORT).show();
                // Without this the page would keep waiting for a file that never arrives.
                new FileChooserCancelListener(chromeClient).onCancel(dialog);
            }
        } else {
            // 拍照
            chromeClient.openCamera();
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
