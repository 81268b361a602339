/*
 * Result callback for a native-to-page call that only writes the page's returned string to the
 * log.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import com.telbevik.meijia.partner.logging.Logger;

class JsResultLogCallback implements WebViewWidget.JsResultCallback {
    final NativeCallJsCallbackHandler handler;

    JsResultLogCallback(NativeCallJsCallbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(String result) {
        Logger.log(result);
    }
}
