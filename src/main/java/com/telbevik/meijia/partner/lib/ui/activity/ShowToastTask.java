/*
 * Runnable that carries a message from a non-main thread to the main-thread handler, where run
 * shows it through BaseActivity.deliverToast.
 */
package com.telbevik.meijia.partner.lib.ui.activity;

class ShowToastTask implements Runnable {
    final BaseActivity activity;
    final String message;

    ShowToastTask(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        BaseActivity.deliverToast(activity, message);
    }
}
