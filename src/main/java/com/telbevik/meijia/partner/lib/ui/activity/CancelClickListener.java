/*
 * Negative-button handler for BaseActivity's confirm dialog; it dismisses the dialog and reports
 * the click for analytics without calling back into the activity.
 */
package com.telbevik.meijia.partner.lib.ui.activity;

import android.content.DialogInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    CancelClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Tracking runs after the dismissal and receives the button index passed to onClick.
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }
}
