/*
 * Runnable posted by the toast handler that shows its parameter as a long toast using the
 * handler's widget context.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.widget.Toast;

class ToastTask implements Runnable {
    final ShowToastHandler handler;
    final String param;

    ToastTask(ShowToastHandler handler, String param) {
        this.handler = handler;
        this.param = param;
    }

    @Override
    public void run() {
        Toast.makeText(handler.widget.getContext(), param, Toast.LENGTH_LONG).show();
    }
}
