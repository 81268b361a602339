/*
 * Runnable posted by BaseActivity.hideLoading that hides the loading dialog on the main thread.
 */
package com.telbevik.meijia.partner.lib.ui.activity;

class HideLoadingTask implements Runnable {
    final BaseActivity activity;
    HideLoadingTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skips a finishing or destroyed activity and a dialog that is absent or not showing.
        if (activity.isActivityAlive(activity) && activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.hide();
        }
    }
}
