/*
 * Positive-button handler for the dialog built by BaseActivity.showConfirmDialog; it dismisses the
 * dialog, runs the caller's ConfirmCallback, then reports the click for analytics.
 */
package com.telbevik.meijia.partner.lib.ui.activity;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final BaseActivity.ConfirmCallback callback;
    ConfirmClickListener(BaseActivity activity, BaseActivity.ConfirmCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null callback would throw here, after the dialog is dismissed and before tracking
        // runs.
        callback.onConfirm();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
