/*
 * Hosts a bridge-enabled web view in a vertical layout with optional header and error views and a
 * thin progress bar, and builds the URL it loads from a raw URL plus encoded query parameters.
 * Pages reach native code either through the bridge superclass's own handling or, when the bridge
 * is off, by navigating to ientry: URLs that dispatchMessage parses and routes to registered
 * NativeHandlers by method name. Native code calls page functions through callJs and executeJs.
 * Callbacks waiting for a page answer sit in jsCallbacks, keyed by function name plus call time,
 * until the page navigates back with callEntryNativeCallback. Set the URL and any parameters
 * before calling load, since load reads them once.
 */
package com.telbevik.meijia.partner.lib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.lib.jsbridge.BridgeWebView;
import com.telbevik.meijia.partner.lib.jsbridge.BridgeWebViewClient;
import com.telbevik.meijia.partner.lib.ui.activity.BaseActivity;
import com.telbevik.meijia.partner.logging.Logger;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewWidget extends LinearLayout {

    /**
     * Created once in initView; the tasks in this package load their javascript: URLs into it.
     */
    public BridgeWebView webView;
    /**
     * The URL actually built by load: rawUrl with the parameters merged in and the hash fragment
     * re-appended. The error callbacks compare against it, so only failures of this exact URL
     * switch to the error view.
     */
    private String loadUrl;
    /**
     * The URL as given to setUrl, or as recorded by in-page navigation in
     * shouldOverrideUrlLoading, before any parameters are merged.
     */
    private String rawUrl;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    /**
     * Id of the thread that built the widget. callJs, executeJs and startIntent run inline only
     * when called on this thread; otherwise they post to the view's queue.
     */
    private int threadId;
    /**
     * External cache directory plus WebViewData; the web view uses it for both its database path
     * and its app cache path.
     */
    private String cachePath;
    /**
     * The part of rawUrl from the first "#/" on, set aside by load so the query parameters can be
     * placed before it.
     */
    private String hashFragment = "";
    private View headerView;
    private View errorView;
    /**
     * When false, the widget injects the IEntry.js asset itself and parses ientry: URLs; when
     * true, it relies on the bridge superclass's own handling.
     */
    private boolean enableJsBridge = true;

    /**
     * Query parameters accumulated across calls; setParams merges into this map and never removes
     * entries.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * The params joined as key=value&... with URL encoding and spaces written as %20. plainParams
     * is the same join without encoding, and buildParams rebuilds both.
     */
    private String encodedParams;
    private String plainParams;

    /**
     * Handlers the page can reach by method name through callEntryNative; registering the same
     * name again replaces the earlier handler.
     */
    private Map<String, NativeHandler> nativeHandlers = new HashMap<>();
    /**
     * Pending result callbacks for native-to-page calls, keyed by function name concatenated with
     * the call time. CallJsTask adds the entries, and dispatchMessage removes each one when the
     * page answers.
     */
    Map<String, JsResultCallback> jsCallbacks = new HashMap<>();


    /**
     * Every constructor runs initView, so subclass hooks such as createHeaderView are called
     * during construction, before the subclass's own field initialisers have run.
     */
    public WebViewWidget(Context context) {
        super(context);
        initView(context);
    }

    public WebViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebViewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Receives what the page sends back for a native-to-page call made with callJs.
     */
    public interface JsResultCallback {
        void onResult(String result);
    }

    /**
     * Lets a native handler send a result back to the page call that invoked it.
     */
    public interface JsReplyCallback {
        void reply(String result);
    }

    /**
     * Runs when the page calls a native method; param arrives already URL-decoded by
     * dispatchMessage.
     */
    public interface NativeHandler {
        void handle(String param, JsReplyCallback callback) throws JSONException;
    }

    /**
     * Web view client that routes ientry: navigations when the bridge is off, injects the cached
     * script when a page finishes, toggles the error view for the loaded URL, and hands tel: and
     * the app-prefixed URLs below to other apps through intents.
     */
    public static class BridgeViewClient extends BridgeWebViewClient {

        WebViewWidget webWidget;
        private String nativeCallMethod = "callEntryNative";
        private String nativeCallbackMethod = "callEntryNativeCallback";
        /**
         * Prefix of bridge messages. A message has the form ientry:<route>/<JSON>, where the JSON
         * carries methodName, callTime and params fields.
         */
        private String scheme = "ientry:";

        public BridgeViewClient(WebViewWidget widget) {
            super(widget.webView);
            this.webWidget = widget;
        }

        /**
         * Splits the URL at its first slash: the text after the scheme names the route, and the
         * rest is parsed as JSON. callEntryNative looks up a handler by methodName and passes it a
         * reply bound to methodName and callTime. callEntryNativeCallback removes and runs the
         * pending callback stored under methodName+callTime. Unknown routes and unregistered
         * method names are ignored, and JSON errors are logged. For example,
         * ientry:callEntryNative/{"methodName":"showToast","params":"hi"} shows a toast reading
         * hi.
         */
        private void dispatchMessage(String urlMessage) {
            // Cuts off the 7 characters of ientry:, so ientry:callEntryNativeCallback/{...} yields
            // the route callEntryNativeCallback.
            final String nativeName = urlMessage.substring(scheme.length(), urlMessage.indexOf("/"));
            Logger.log("along nativeName " + nativeName);
            try {
                JSONObject jsonObject = new JSONObject(urlMessage.substring(urlMessage.indexOf("/") + 1));
                final String methodName = jsonObject.optString("methodName");
                final String callTime = jsonObject.optString("callTime");
                // Decoded with the one-argument URLDecoder.decode, so a + in params becomes a
                // space.
                final String param = URLDecoder.decode(jsonObject.optString("params"));
                if (nativeCallMethod.equals(nativeName)) {
                    final NativeHandler handler = webWidget.nativeHandlers.get(methodName);
                    if (handler != null) {
                        try {
                            handler.handle(param, new JsClosureCallback(this, methodName, callTime));
                        } catch (JSONException e) {
                            Logger.logError(e);
                        }
                    }
                } else if (nativeCallbackMethod.equals(nativeName)) {
                    // Removing the entry makes each callback fire at most once; a second answer
                    // for the same key finds nothing and is only logged.
                    final JsResultCallback callback = webWidget.jsCallbacks.remove(methodName + callTime);
                    if (callback == null) {
                        Logger.log("未找到native方法" + methodName + "的回调方法，请确认该方法存在回调方法");
                    } else {
                        callback.onResult(param);
                    }
                }
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With the bridge on, the superclass does its own finish handling; with it off, the
            // IEntry.js text cached in onPageStarted runs in every finished page.
            if (webWidget.enableJsBridge) {
                super.onPageFinished(view, url);
            } else {
                view.loadUrl("javascript:" + scriptCache);
            }
        }

        /**
         * Shared by all widgets in the process. It is filled once, on the first page started with
         * the bridge off, from the asset with comment text stripped by readAsset.
         */
        private static String scriptCache;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!webWidget.enableJsBridge && scriptCache == null) {
                scriptCache = webWidget.readAsset("IEntry.js");
            }
            // A fresh start of the URL built by load hides any earlier error view; starts of other
            // URLs leave the views as they are.
            if (url != null && url.equals(webWidget.loadUrl)) {
                webWidget.showErrorView(false);
            }
        }

        /**
         * All three error callbacks show the error view only when the failing URL equals loadUrl,
         * so failed subresources or other pages do not hide the content.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            showErrorIfCurrent(request.getUrl().toString());
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showErrorIfCurrent(request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorIfCurrent(failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels on every SSL error, so a page with a certificate error is not loaded.
            handler.cancel();
        }

        /**
         * Returns true for every URL, so the widget performs all loads itself. tel: opens the
         * dialer, the two app prefixes open an external app, and ientry: messages are dispatched
         * when the bridge is off. The bridge superclass may consume its own URLs, and anything
         * else is recorded as rawUrl and loaded in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log("along shouldOverrideUrlLoading " + url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                // startIntent adds FLAG_ACTIVITY_NEW_TASK. A failure, such as no activity being
                // able to dial, is logged and a short toast is shown.
                try {
                    webWidget.startIntent(intent);
                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(webWidget.getContext(), "请检查您的设备是否可拨打电话", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            if (url.startsWith("alipays:") || url.startsWith("alipay")) {

                try {
                    // Turns caching off for the web view before handing the URL to the external
                    // app.
                    webWidget.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // Parses the URL as an intent: URI. Clearing component and selector and adding
                    // BROWSABLE makes the intent resolve by action, data and categories, limited
                    // to activities that accept browsable intents.
                    Intent intent = Intent.parseUri(url,
                        Intent.URI_INTENT_SCHEME);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    intent.setSelector(null);
                    webWidget.startIntent(intent);

                } catch (Exception e) {
                    Logger.logError(e);
                    Toast.makeText(webWidget.getContext(), "您还没有安装支付宝哦", Toast.LENGTH_LONG).show();
                }

                return true;
            }

            if (!webWidget.enableJsBridge && url.startsWith(scheme)) {
                dispatchMessage(url);
                return true;
            } else {
                // With the bridge on, the superclass first decides whether the URL is one of its
                // own messages.
                if (webWidget.enableJsBridge && super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }

                // Recording the URL means a later load() rebuilds it with the current parameters.
                webWidget.rawUrl = url;
                view.loadUrl(url);
                return true;
            }
        }

        private void showErrorIfCurrent(String url) {
            // Exact comparison, including query and hash; a null URL is ignored.
            if (url != null && url.equals(webWidget.loadUrl)) {
                webWidget.showErrorView(true);
            }
        }
    }

    /**
     * Forwards page load progress to setLoadProgress so the bar follows loading.
     */
    public static class ProgressChromeClient extends WebChromeClient {
        private WebViewWidget widget;

        public ProgressChromeClient(WebViewWidget widget) {
            this.widget = widget;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            widget.setLoadProgress(newProgress);
        }
    }

    public void setEnableJsBridge(boolean enableJsBridge) {
        // The client reads this on every page start, page finish and navigation, so set it before
        // load for it to apply to the first page.
        this.enableJsBridge = enableJsBridge;
    }

    /**
     * 设置url请求参数
     *
     * @param params 请求参数
     */
    public void setParams(Map<String, String> params) {
        // Null or empty maps add nothing, but the strings are rebuilt anyway, so existing entries
        // keep their encoded form.
        if (params != null && params.size() > 0) {
            this.params.putAll(params);
        }
        buildParams();
    }

    /**
     * 获取子类设置的header view
     *
     * @return header view
     */
    protected View createHeaderView() {
        // Called from the constructor; a non-null view is added above the content.
        return null;
    }

    /**
     * 获取错误提示View
     *
     * @return error view
     */
    protected View createErrorView() {
        // A non-null view is added hidden at full size, and showErrorView swaps it with the
        // content.
        return null;
    }

    /**
     * Skips entries with an empty key or value. For example, {a: "x y", b: ""} gives encodedParams
     * a=x%20y and plainParams a=x y; the HashMap's iteration order decides the order of the pairs.
     */
    private void buildParams() {
        encodedParams = plainParams = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            String key = URLEncoder.encode(entry.getKey());
            // URLEncoder writes spaces as +, which is replaced by %20 here; a literal + in the
            // input is already encoded as %2B, so it is unaffected.
            String value = URLEncoder.encode(entry.getValue()).replace("+", "%20");
            encodedParams += key + "=" + value + "&";
            plainParams += entry.getKey() + "=" + entry.getValue() + "&";
        }
        // Drops the trailing & left by the loop; both strings stay empty when no entry qualified.
        if (encodedParams.length() > 0) {
            encodedParams = encodedParams.substring(0, encodedParams.length() - 1);
            plainParams = plainParams.substring(0, plainParams.length() - 1);
        }
    }

    private void startIntent(final Intent intent) {
        // setFlags replaces any flags already on the intent with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Runnable runnable = new StartActivityTask(this, intent);

        if (threadId == Process.myTid()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * 移除url中已存在的同名参数，出错时返回原url
     */
    private String removeParam(String url, Map<String, String> params) {
        // Checks each parameter key in encoded form. For example, with url a?x=1&k=2&y=3 and key
        // k, the code finds &k=2 and cuts it, giving a?x=1&y=3.
        try {
            String result = url;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = URLEncoder.encode(entry.getKey());
                String valStart = key + "=";
                if (!result.contains(valStart)) {
                    continue;
                }
                // Matches "&key=" or "?key=" only, so "akey=" inside another name is not hit.
                int valStartIndex = result.indexOf("&" + valStart);
                if (valStartIndex == -1) {
                    valStartIndex = result.indexOf("?" + valStart);
                    if (valStartIndex == -1) {
                        continue;
                    }
                    // Starts just after the ?, so the ? itself stays; a?k=2&y=3 becomes a?&y=3.
                    valStartIndex++;
                }
                // The value ends at the next & or at the end of the string.
                int valEndIndex = result.indexOf("&", valStartIndex + 1);
                if (valEndIndex == -1) {
                    valEndIndex = result.length();
                }
                String removeParam = result.substring(valStartIndex, valEndIndex);
                // String.replace removes every occurrence of that exact text, not only the one
                // that was located.
                result = result.replace(removeParam, "");
            }
            return result;
        } catch (Exception e) {
            Logger.logError(e);
            return url;
        }
    }

    /**
     * 配置WebView，提供子类重写
     */
    protected void setWebSettings(WebSettings settings) {
        //让WebView能够执行javaScript
        settings.setJavaScriptEnabled(true);
        // The database and the app cache share cachePath. The user agent gets an IEntryAndroid
        // suffix, which pages can read.
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(cachePath);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(cachePath);
        settings.setUserAgentString(settings.getUserAgentString() + " IEntryAndroid");
    }

    /**
     * 获取实际加载的url，在调用WebViewWidget的load后生效
     *
     * @return loadUrl
     */
    public String getLoadUrl() {
        // Null until load has run.
        return loadUrl;
    }

    /**
     * 获取进度条，提供子类重写
     */
    protected ProgressBar getProgressBar() {
        // Also stores the bar in progressBar, which initView reads when adding it. An override
        // that does not call this version leaves the field null, so no bar is shown and
        // setLoadProgress does nothing.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.mc_lib_progressbar));
        return progressBar;
    }

    protected BridgeViewClient getWebViewBaseClient() {
        return new BridgeViewClient(this);
    }

    protected ProgressChromeClient getWebBaseChromeClient() {
        return new ProgressChromeClient(this);
    }

    protected DownloadListener getDownloadListener() {
        return new WidgetDownloadListener(this);
    }

    public void setLoadProgress(int newProgress) {
        // Does nothing when no bar exists. Otherwise, values of 100 or more hide the bar and lower
        // values show it at that progress.
        if (progressBar == null) {
            return;
        }

        if (newProgress >= 100) {
            progressBar.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(newProgress);

        }
    }

    public void setUrl(String url) {
        // Only stores the URL; nothing loads until load is called.
        rawUrl = url;
    }

    public void loadUrl(String url) {
        // Loads the URL as given, without merging parameters or updating loadUrl, so error
        // handling still compares against the last URL built by load.
        webView.loadUrl(url);
    }

    protected void ensureUrl() {
        // A null URL becomes empty so load can work on the string; the result is then only the
        // parameters, for example ?a=1.
        if (rawUrl == null) {
            rawUrl = "";
        }
    }


    /**
     * 子类可以重写以实现其他处理
     */
    protected void onNoHistory() {

    }

    /**
     * 子类可以重写以实现其他处理
     */
    protected void onNavigatedBack() {

    }

    protected void showErrorView(boolean show) {
        // Does nothing without an error view; otherwise exactly one of content and error view is
        // visible.
        if (errorView == null) {
            return;
        }
        if (show) {
            contentLayout.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            errorView.setVisibility(GONE);
        }
    }

    /**
     * 加载Url，需要在所有基础参数设置完成之后调用
     */
    public void load() {
        ensureUrl();

        loadUrl = rawUrl;
        if (!TextUtils.isEmpty(encodedParams)) {

            // Only a fragment that starts with "#/" is held apart; a plain # fragment stays in
            // loadUrl, and the parameters are appended after it.
            if (loadUrl.contains("#/")) {
                hashFragment = loadUrl.substring(loadUrl.indexOf("#/"));
                loadUrl = loadUrl.substring(0, loadUrl.indexOf("#/"));

            } else {
                hashFragment = "";
            }

            loadUrl = removeParam(loadUrl, params);

            // Picks the joiner so that a single ? or & separates the existing query from the new
            // pairs.
            if (!loadUrl.contains("?")) {
                loadUrl += "?" + encodedParams;
            } else if (loadUrl.endsWith("?")) {
                loadUrl += encodedParams;
            } else if (!loadUrl.endsWith("&")) {
                loadUrl += "&" + encodedParams;
            } else {
                loadUrl += encodedParams;
            }
        }
        loadUrl += hashFragment;
        Logger.log("orig url " + rawUrl + "\nload url " + loadUrl);
        webView.loadUrl(loadUrl);
    }

    /**
     * Reads a text asset line by line, drops blank lines and everything from the first // on each
     * line, and joins what remains with newlines. For example, "var a = 1; // note" becomes "var a
     * = 1; ". On an I/O error the text read so far is returned.
     */
    public String readAsset(String fileName) {
        String script = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                new InputStreamReader(getContext().getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line)
                    ) {
                    continue;
                }
                int idx = line.indexOf("//");
                if (idx != -1) {
                    line = line.substring(0, idx);
                }
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                script += line + "\n";
            }
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
        }

        return script;
    }

    /**
     * Order matters here. Handlers are registered before any page can call them, and the header is
     * added before the error view and content so it sits above them. Settings, clients and the
     * download listener are set before any load. The progress bar is laid over the web view inside
     * the relative layout at a height of 2 dp.
     */
    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        // Recorded so callJs, executeJs and startIntent can tell whether they are running on the
        // constructing thread.
        threadId = Process.myTid();
        cachePath = getContext().getExternalCacheDir() + File.separator + "WebViewData";

        registerHandlers();

        headerView = createHeaderView();
        if (headerView != null) {
            addView(headerView);
        }

        errorView = createErrorView();
        if (errorView != null) {
            errorView.setVisibility(GONE);
            addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        webView = new BridgeWebView(context);

        contentLayout.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        setWebSettings(webView.getSettings());
        webView.setWebViewClient(getWebViewBaseClient());
        webView.setDownloadListener(getDownloadListener());
        webView.setWebChromeClient(getWebBaseChromeClient());

        getProgressBar();

        if (progressBar != null) {
            contentLayout.addView(progressBar, LayoutParams.MATCH_PARENT, BaseActivity.dip2px(getContext(), 2));
        }

    }

    public void pause() {
        // pause and resume pass the host's lifecycle on to the web view.
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    public void handleBack() {
        // Steps back in web history when possible; otherwise leaves the case to onNoHistory for
        // subclasses.
        if (webView.canGoBack()) {
            webView.goBack();
            onNavigatedBack();
        } else {
            onNoHistory();
        }
    }

    /**
     * Empty; subclasses may override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        if (webView != null) {
            // Detaches the web view from the layout before destroying it.
            contentLayout.removeView(webView);
            webView.destroy();
        }
    }

    private void registerHandlers() {
        // Built-in page-callable names; registerHandler can add more, or replace these by reusing
        // a name.
        registerHandler("nativeLog", new NativeLogHandler(this));
        registerHandler("showToast", new ShowToastHandler(this));
        registerHandler("jsCallNativeWithoutClosure", new JsCallNoClosureHandler(this));
        registerHandler("jsCallNativeWithClosure", new JsCallClosureHandler(this));
        registerHandler("nativeCallJsWithoutCallback", new NativeCallJsNoCallbackHandler(this));
        registerHandler("nativeCallJsWithCallback", new NativeCallJsCallbackHandler(this));
    }

    public void registerHandler(String nativeMethod, NativeHandler handler) {
        nativeHandlers.put(nativeMethod, handler);
    }

    /**
     * Stores the callback, if any, under functionName plus the call's millisecond time, then asks
     * the page's IEntryJs.callEntryJs to run the function; the page answers through a
     * callEntryNativeCallback navigation. Runs inline on the constructing thread and is posted to
     * the view's queue otherwise.
     */
    public void callJs(final String functionName, final String param, final JsResultCallback callback) {

        Runnable runnable = new CallJsTask(this, callback, functionName, param);

        if (threadId == Process.myTid()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Cannot be overridden. Each value in param becomes a literal argument of functionName in a
     * javascript: URL, and values other than strings, integers, longs and booleans are dropped.
     * Runs inline on the constructing thread and is posted otherwise.
     */
    protected final void executeJs(final String functionName, final Object... param) {
        Runnable runnable = new JsExecTask(this, param, functionName);

        if (threadId == Process.myTid()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
