package com.telbevik.meijia.partner.lib.ui.widget;

class CallJsTask implements Runnable {
    final WebViewWidget widget;
    final WebViewWidget.JsResultCallback callback;
    final String functionName;
    final String param;

    CallJsTask(WebViewWidget widget, WebViewWidget.JsResultCallback callback, String functionName, String param) {
        this.widget = widget;
        this.callback = callback;
        this.functionName = functionName;
        this.param = param;
    }

    @Override
    public void run() {
        // The millisecond time is also the call id; a call that finds its id taken by a pending
        // callback of the same function takes the next free one.
        long now = System.currentTimeMillis();
        if (callback != null) {
            while (widget.jsCallbacks.containsKey(functionName + now)) {
                now++;
            }
            widget.jsCallbacks.put(functionName + now, callback);
        }

        // The page must answer through callEntryNativeCallback with the same name and time to
        // reach the callback.
        widget.executeJs("IEntryJs.callEntryJs", functionName, now, param);
    }
}
