/*
 * Cancels the toast that ToastManager holds weakly, if one is set and not yet collected; otherwise
 * it does nothing.
 */
package com.telbevik.meijia.partner.widget;

import android.widget.Toast;

class ToastCancelTask implements Runnable {

    final ToastManager manager;

    ToastCancelTask(ToastManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.toastRef == null || manager.toastRef.get() == null) return;
        manager.toastRef.get().cancel();
    }
}
