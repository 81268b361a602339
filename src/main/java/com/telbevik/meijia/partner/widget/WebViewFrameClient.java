/*
 * Web view client for WebViewFrame that, in the dev environment, injects the bundled
 * vconsole.min.js asset into every finished page and starts it, which gives an in-page debug
 * console. Navigation is left to the base client.
 */
package com.telbevik.meijia.partner.widget;

import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.lib.ui.widget.WebViewWidget;
import com.tencent.smtt.sdk.WebView;

class WebViewFrameClient extends WebViewWidget.BridgeViewClient {
    final WebViewFrame frame;

    WebViewFrameClient(WebViewFrame frame, WebViewWidget widget) {
        super(widget);
        this.frame = frame;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (AddressUtil.isDevEnv(frame.webView.getContext())) {
            // This runs after every page load, so each new page gets its own console.
            frame.webView.loadUrl("javascript:" + WebViewFrame.readAssetText(webView.getContext(), "UTF-8", "vconsole.min.js"));
            frame.webView.loadUrl("javascript:var vConsole = new VConsole();");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
