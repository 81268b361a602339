/*
 * Native handler that logs the page's parameter, then calls the page function jsWithCallback with
 * a fixed message and registers a callback that logs whatever the page returns.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class NativeCallJsCallbackHandler implements WebViewWidget.NativeHandler {
    final WebViewWidget widget;

    NativeCallJsCallbackHandler(WebViewWidget widget) {
        this.widget = widget;
    }

    @Override
    public void handle(String param, WebViewWidget.JsReplyCallback callback) {
        Logger.log(param);
        widget.callJs("jsWithCallback", "native call js method with callback", new JsResultLogCallback(this));
    }
}
