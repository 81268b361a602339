/*
 * Runnable that starts the given intent from the widget's context; the widget either runs it
 * inline or posts it, depending on the calling thread.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.content.Intent;

class StartActivityTask implements Runnable {
    final WebViewWidget widget;
    final Intent intent;

    StartActivityTask(WebViewWidget widget, Intent intent) {
        this.widget = widget;
        this.intent = intent;
    }

    @Override
    public void run() {
        widget.getContext().startActivity(intent);
    }
}
