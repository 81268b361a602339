/*
 * Native handler that logs the parameter sent from the page and answers at once through the reply
 * callback with a fixed string.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class JsCallClosureHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    JsCallClosureHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(String param, WebViewWidget.JsReplyCallback callback) {
        Logger.log(param);
        callback.reply("native call js closure");
    }
}
