package com.telbevik.meijia.partner.lib.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView that carries the page bridge.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        // There is only the context constructor, so it is built in code and cannot be inflated
        // from layout XML.
        super(context);
    }
}
