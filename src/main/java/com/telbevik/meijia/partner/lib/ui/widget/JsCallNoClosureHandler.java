/*
 * Native handler that only logs the page's parameter and never calls the reply callback, so the
 * page gets no answer.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class JsCallNoClosureHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    JsCallNoClosureHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(String param, WebViewWidget.JsReplyCallback callback) {
        Logger.log(param);
    }
}
