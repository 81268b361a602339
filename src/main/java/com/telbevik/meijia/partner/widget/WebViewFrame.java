/*
 * Hosts web pages in a WebView widget and connects them to image upload and payment. Upload
 * requests go through FileChooserChromeClient, which keeps the page's pending callback and shows a
 * picker or the camera. The hosting activity must forward onActivityResult so the chosen URI
 * reaches that callback. setActivity must be called before any upload or back-out, because
 * activity starts the intents and is finished when history runs out. Page script calls
 * mall.newRecharge, which parses the order JSON and can send a WeChat pay request.
 */
package com.telbevik.meijia.partner.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telbevik.meijia.partner.bean.PayOrderResult;
import com.telbevik.meijia.partner.bridge.ActivityCloser;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.lib.ui.widget.WebViewWidget;
import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.wxapi.WxPayManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.InputStream;

public class WebViewFrame extends WebViewWidget {
    Activity activity;
    private FileChooserChromeClient chromeClient;

    /**
     * Static and reassigned by each constructor, so every frame shares the manager fetched last.
     */
    public static WxPayManager payManager;
    private String callbackUrl;
    private String orderNo;


    public WebViewFrame(Context context) {
        super(context);
        initPayManager();
    }

    public WebViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPayManager();
    }

    public WebViewFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPayManager();
    }

    private void initPayManager(){
        payManager = WxPayManager.getInstance(getContext());
    }

    @Override
    public void handleBack() {
        super.handleBack();
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    protected ProgressChromeClient getWebBaseChromeClient() {
        // Kept in a field because onActivityResult reads its pending callbacks and camera path.
        chromeClient = new FileChooserChromeClient(this);
        return chromeClient;
    }

    @Override
    protected BridgeViewClient getWebViewBaseClient() {
        return new WebViewFrameClient(this, this);
    }

    @Override
    protected void onNoHistory() {
        // Reached when back navigation has no earlier page; activity must already be set.
        activity.finish();
        ActivityCloser.close(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void setWebSettings(WebSettings settings) {
        super.setWebSettings(settings);
        // Exposes RechargeBridge to page script under the name mall.
        webView.addJavascriptInterface(new RechargeBridge(this), "mall");

        // Appends a fixed marker to the default user agent that pages and servers can check.
        String ua = settings.getUserAgentString() + " MjyxColonelKeyCustomerAndroid";
        settings.setUserAgentString(ua);
    }

    public static String readAssetText(Context activity, String encoding, String assetName) {
        try (InputStream is = activity.getResources().getAssets().open(assetName)) {

            // available() is used as the asset size and read in one call; on any error the method
            // logs and returns an empty string.
            int len = is.available();
            byte[] bytes = new byte[len];
            is.read(bytes);
            return new String(bytes, encoding);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * Object exposed to page script; it forwards each recharge call to the frame.
     */
    private class RechargeBridge {
        private WebViewFrame frame;

        public RechargeBridge(WebViewFrame frame) {
            this.frame = frame;
        }

        @JavascriptInterface
        public void newRecharge(int payType, String json, String callbackUrl) {
            frame.handleRecharge(payType, json, callbackUrl);
        }
    }


    // wevbview 上传文件处理
    public static class FileChooserChromeClient extends ProgressChromeClient {
        /**
         * Set by openCamera and read back on request 1001 when the camera returns no data URI.
         */
        private String cameraImagePath;
        WebViewFrame frame;

        public FileChooserChromeClient(WebViewFrame frame) {
            super(frame);
            this.frame = frame;
        }

        /**
         * Callback for the array-based chooser; uploadMessage serves the single-URI
         * openFileChooser route, and each is nulled once answered.
         */
        ValueCallback<Uri[]> filePathCallback;

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An unanswered earlier request is closed with null before it is replaced.
            if (this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = filePathCallback;
            String tmpInfo = fileChooserParams.getTitle() + "\n";
            tmpInfo += fileChooserParams.getFilenameHint() + "\n";
            tmpInfo += fileChooserParams.getMode() + "\n";
            tmpInfo += fileChooserParams.isCaptureEnabled() + "\n";
            // Accept types are concatenated without separators, and launchFileChooser only checks
            // for the substring image/, so image/png plus image/jpeg gives image/pngimage/jpeg,
            // which is still accepted.
            String type = "";
            if(fileChooserParams.getAcceptTypes() != null) {
                for (String acceptType : fileChooserParams.getAcceptTypes()) {
                    tmpInfo += acceptType + "\n";
                    type += acceptType;
                }
            }


            Logger.log("WebView choose info\n" + tmpInfo);
            // Non-image requests are answered with null at once; returning true tells the WebView
            // this client owns the callback.
            if (!launchFileChooser(type, fileChooserParams.isCaptureEnabled())) {
                new FileChooserCancelListener(this).onCancel(null);
            }
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = valueCallback;

            // capture means camera only when it equals "camera" ignoring case; an empty or other
            // value shows the picker dialog.
            if (!launchFileChooser(acceptType, !TextUtils.isEmpty(capture) && capture.toLowerCase().equals("camera"))) {
                new FileChooserCancelListener(this).onCancel(null);
            }
        }


        public ValueCallback<Uri> uploadMessage;

        private boolean launchFileChooser(String acceptType,
                                          boolean capture) {
            Logger.log("WebView upload image? " + acceptType + ":" + capture);
            // Only accept strings containing image/ are handled; for an empty or other type this
            // returns false and the caller cancels.
            if (TextUtils.isEmpty(acceptType) || !acceptType.toLowerCase().contains("image/")) {
                // 只处理图片
                return false;
            }

            if (capture) {
                openCamera();
            } else {
                AlertDialog.Builder chooser = new AlertDialog.Builder(frame.getContext());
                // Dismissing the dialog without choosing answers the pending callback with null.
                chooser.setOnCancelListener(new FileChooserCancelListener(this));
                chooser.setTitle("");
                // Item 0 is the gallery and item 1 the camera, matching the which check in
                // FileChooserClickListener.
                chooser.setItems(new String[] {"选择照片", "拍照"},
                        new FileChooserClickListener(this, acceptType));
                chooser.show();
            }
            return true;
        }

        final void openCamera() {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraDataDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
            cameraDataDir.mkdirs();
            // The timestamp keeps each capture path distinct, and EXTRA_OUTPUT asks the camera to
            // write the full image to this path.
            cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + "_upload-image.jpg";

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // 1001 marks camera results for onActivityResult.
                frame.activity.startActivityForResult(cameraIntent, 1001);

            } catch (Exception e) {
                Logger.logError(e);
                Toast.makeText(frame.getContext(), "无法打开相机程序", Toast.LENGTH_SHORT).show();
                new FileChooserCancelListener(this).onCancel(null);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri result;
        // Gallery results: the data URI is used only with RESULT_OK and non-null data; otherwise
        // the page gets null.
        if (requestCode == 1000) {
            if (chromeClient.uploadMessage == null && chromeClient.filePathCallback == null) {
                // 没有下文
                return;
            }

            if (data == null || resultCode != Activity.RESULT_OK) {
                result = null;
            }
            else {
                result = data.getData();
            }

            // The single-URI callback takes precedence, while the array callback gets a
            // one-element array or null; the answered callback is cleared either way.
            if (chromeClient.uploadMessage != null) {
                chromeClient.uploadMessage.onReceiveValue(result);
                chromeClient.uploadMessage = null;
            } else if (chromeClient.filePathCallback != null) {
                if (result != null) {
                    chromeClient.filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    chromeClient.filePathCallback.onReceiveValue(null);
                }
                chromeClient.filePathCallback = null;
            }


        } else if (requestCode == 1001) {
            if (chromeClient.uploadMessage == null && chromeClient.filePathCallback == null) {
                // 没有下文
                return;
            }
            result = null;
            // A data URI is preferred when present; otherwise, on RESULT_OK, the file requested
            // through EXTRA_OUTPUT is used if the camera created it.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result == null && resultCode == Activity.RESULT_OK) {
                File cameraImage = new File(chromeClient.cameraImagePath);
                if (cameraImage.exists()) result = Uri.fromFile(cameraImage);
            }

            if (chromeClient.uploadMessage != null) {
                chromeClient.uploadMessage.onReceiveValue(result);
                chromeClient.uploadMessage = null;
            } else if (chromeClient.filePathCallback != null) {
                if (result != null) {
                    chromeClient.filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    chromeClient.filePathCallback.onReceiveValue(null);
                }
                chromeClient.filePathCallback = null;
            }
        }

    }

    public void handleRecharge(int payType, String json, String callbackUrl) {
        // A non-empty stored pay status message blocks the recharge: it is shown in a dialog and
        // the JSON is not parsed.
        String msg = PrefsStore.getWxPayStatus();
        if (!TextUtils.isEmpty(msg)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提示");
            builder.setMessage(msg);
            builder.setPositiveButton("确定", null);
            builder.show();
            return;
        }
        this.callbackUrl = callbackUrl;
        PayOrderResult orderResult;
        try {
            // A null parse result, such as from empty JSON, or any exception, including a missing
            // data section, shows a format-error toast and stops.
            orderResult = new Gson().fromJson(json, PayOrderResult.class);
            if (orderResult == null) {
                ToastManager.getInstance().showToast(getContext(), "json格式返回错误");
                return;
            } else {
                orderNo = orderResult.getData().getPay_order_no();
            }
        } catch (Exception e) {
            ToastManager.getInstance().showToast(getContext(), "json格式返回错误");
            return;
        }
        Logger.log("new recharge " + payType + "_" + json);
        // Type 1 sends a request only when the pay manager reports WeChat as available; otherwise
        // nothing is shown.
        if (payType == 1) {
            if (payManager.isWxAvailable()) {
                payWithWeChat(orderResult);
            }
        } else if (payType == 2) {
            String params = orderResult.getData().getParams();
            String sign = orderResult.getData().getSign();
            String signFormat = params + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        } else if (payType == 3) {
            String params = orderResult.getData().getParams();
            String sign = orderResult.getData().getSign();
            String unionPayCode = params + "&sign=" + sign;
        }
    }

    public void payWithWeChat(PayOrderResult orderResult) {
        // A ret of 0 is treated as failure and its error message is toasted; any other ret builds
        // the pay request from the order's data fields.
        if (orderResult.getRet() == 0) {
            ToastManager.getInstance().showToast(getContext(), orderResult.getError().getMsg());
        } else {
            PayReq request = new PayReq();

            request.partnerId = orderResult.getData().getPartnerid();

            request.prepayId = orderResult.getData().getPrepayid();

            request.nonceStr = orderResult.getData().getNoncestr();

            request.timeStamp = orderResult.getData().getTimestamp();

            request.sign = orderResult.getData().getSign();

            // A false return from sendPayRequest shows a failure toast; the payment outcome itself
            // is not handled here.
            if (!payManager.sendPayRequest(request))
                ToastManager.getInstance().showToast(getContext(), "微信支付失败了");
        }
    }
}
