/*
 * Native handler that shows the page's parameter as a long toast by posting a task to the widget's
 * message queue.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import org.json.JSONException;

class ShowToastHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    ShowToastHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(final String param, WebViewWidget.JsReplyCallback callback) throws JSONException {
        widget.post(new ToastTask(this, param));
    }
}
