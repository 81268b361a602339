package com.telbevik.meijia.partner.lib.jsbridge;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 client of a BridgeWebView. No handlers are registered with its built-in bridge, so it adds
 * nothing to the X5 client's own handling.
 */
public class BridgeWebViewClient extends WebViewClient {
    /**
     * The view this client serves, kept for subclasses.
     */
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
