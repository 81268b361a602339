/*
 * Exposes a React Native module that lets JavaScript share text, web pages, mini-program cards and
 * images to WeChat, save images to app storage, open the dialer and emit save/share progress
 * events. Most share entry points first require a foreground activity and an installed WeChat app,
 * build a WeChat request, and send it through one lazily created IWXAPI held in wxApi. Image work
 * for imageExport is posted to the main looper, and downloads finish through ImageUtils callbacks,
 * so the final sendReq or JS callback happens asynchronously. Saving goes through a permission
 * request first, and batch work in saveImagesWithUrls is handed to worker threads that receive
 * this module.
 */
package com.telbevik.meijia.partner.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbevik.meijia.partner.R;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.FileUtils;
import com.telbevik.meijia.partner.bridge.ImageUtils;
import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.bridge.PermissionRequester;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.openapi.PartnerFacade;
import com.telbevik.meijia.partner.widget.ToastManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ReactModule(name = "CTRNViewController")
public class RNShareModule extends BaseReactModule {
    /**
     * Name under which JavaScript reaches this module; the annotation above repeats the same
     * string, so both must change together.
     */
    static final String NAME = "CTRNViewController";
    /**
     * Files handed to the system share sheet by shareImagesToWeChat; being package-private, it can
     * be filled by other classes in this package before that call.
     */
    List<File> mFilesToShare = new ArrayList<>();
    private Context context;

    /**
     * Created on first use by getWxApi and reused afterwards; shareWxImg reads this field directly
     * and so depends on an earlier getWxApi call.
     */
    private IWXAPI wxApi;

    public RNShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ToastManager.resetInstance();
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Starts a WeChat login request for the user-info scope; nothing in this method waits for or
     * returns the authorization result.
     */
    @ReactMethod
    public void authorizeWX() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        getWxApi().sendReq(req);
    }

    /**
     * Sends plain text to a WeChat chat; only options.type 1 is handled and any other type returns
     * without sending. type and text are read without hasKey checks, so JavaScript must supply
     * both.
     */
    @ReactMethod
    public void shareInfoToWeiXin(ReadableMap options) {
        if (getActivity() == null) {
            return;
        }
        if (!hasWxApp()) {
            return;
        }
        int type = options.getInt("type");
        String text = options.getString("text");
        if (type == 1) {
            sendWechatTextMessage(text);
        }
    }

    /**
     * Opens a WeChat mini program at options.routePath instead of sending a message. It builds its
     * own IWXAPI rather than the cached wxApi, and the mini-program type follows the stored
     * environment through getMiniType.
     */
    @ReactMethod
    public void shareGoodDetail(ReadableMap options) {
        if (getActivity() == null) {
            return;
        }
        if (!hasWxApp()) {
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), PartnerFacade.getWxAppId());
        String routePath = options.getString("routePath");


        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = routePath;

        req.miniprogramType = getMiniType();
        api.sendReq(req);

    }

    /**
     * Sends a mini-program card to a WeChat chat. The thumbnail comes from imgUrl when present,
     * downloaded asynchronously, otherwise from localImg decoded as Base64. When both are absent
     * or empty, no request is sent.
     */
    @ReactMethod
    public void shareMiniProgramToWechatFriend(ReadableMap options) {
        if (getActivity() == null) {
            return;
        }
        if (!hasWxApp()) {
            return;
        }

        String routePath = options.getString("routePath");
        String title = options.getString("title");
        String desc = options.getString("desc");
        String imgUrl = "";
        String localImg = "";
        if (options.hasKey("imgUrl")) {
            imgUrl = options.getString("imgUrl");
        }
        if (options.hasKey("localImg")) {
            localImg = options.getString("localImg");
        }

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        miniProgramObj.path = routePath;
        miniProgramObj.webpageUrl = "https://www.partner.example";
        miniProgramObj.miniprogramType = getMiniType();// 正式版:0，测试版:1，体验版:2
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = desc;               // 小程序消息desc

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageUtils.loadSmallImage(getActivity(), imgUrl, new ImageUtils.BytesCallback() {
                @Override
                public void onImage(byte[] imgBytes) {
                    // An empty array means no usable thumbnail, so the bundled logo scaled to
                    // 200x200 is used; bmp is recycled only after scaling because
                    // createScaledBitmap reads from it.
                    if (imgBytes.length == 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_logo_icon);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                        bmp.recycle();
                        imgBytes = ImageUtils.bitmapToBytes(thumbBmp);
                    }
                    msg.thumbData = imgBytes;
                    req.message = msg;
                    getWxApi().sendReq(req);
                }
            });
        } else if (!TextUtils.isEmpty(localImg)) {
            byte[] imgBytes = Base64.decode(localImg, Base64.DEFAULT);
            msg.thumbData = imgBytes;
            req.message = msg;
            getWxApi().sendReq(req);
        }


    }

    /**
     * Maps the stored environment string to a WeChat mini-program type: "test" gives the test
     * build, "preview" the preview build, and any other value keeps the release build.
     */
    private int getMiniType() {
        // 正式版:0，测试版:1，体验版:2
        int miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        String env = PrefsStore.getMiniEnv();
        switch (env) {
            case "test":
                miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                break;
            case "preview":
                miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                break;
        }
        return miniprogramType;
    }

    /**
     * Requests permission, then shares the current contents of mFilesToShare; the field is read
     * when the permission callback runs, not when this method is called.
     */
    @ReactMethod
    public void shareImagesToWeChat() {
        if (getActivity() == null) {
            return;
        }
        if (!hasWxApp()) {
            return;
        }
        requestPermission(grantedCallback -> shareImages(mFilesToShare));

    }

    /**
     * Shares a link card to a WeChat chat; every field is optional and defaults to an empty
     * string. Without imgUrl the bundled logo, scaled to 200x200, is sent at once; with imgUrl the
     * request waits for the downloaded thumbnail and falls back to the logo when the bytes are
     * empty.
     */
    @ReactMethod
    public void shareWebPage(ReadableMap shareData) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String url = "";
        String title = "";
        String desc = "";
        String imgUrl = "";

        if (shareData.hasKey("url")) {
            url = shareData.getString("url");
        }
        if (shareData.hasKey("title")) {
            title = shareData.getString("title");
        }
        if (shareData.hasKey("desc")) {
            desc = shareData.getString("desc");
        }
        if (shareData.hasKey("imgUrl")) {
            imgUrl = shareData.getString("imgUrl");
        }
        Logger.log("url:" + url + " title:" + title + " desc:" + desc + " imgUrl:" + imgUrl);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.transaction = "webpage";

        // 初始化一个 WXWebpageObject 对象，填写url
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;

        if (TextUtils.isEmpty(imgUrl)) {
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo_icon);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
            bmp.recycle();
            byte[] bytes = ImageUtils.bitmapToBytes(thumbBmp);
            msg.thumbData = bytes;
            req.message = msg;
            getWxApi().sendReq(req);
        } else {
            ImageUtils.loadSmallImage(getActivity(), imgUrl, new ImageUtils.BytesCallback() {
                @Override
                public void onImage(byte[] imgBytes) {
                    if (imgBytes.length == 0) {
                        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.share_logo_icon);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                        bmp.recycle();
                        imgBytes = ImageUtils.bitmapToBytes(thumbBmp);
                    }
                    msg.thumbData = imgBytes;
                    req.message = msg;
                    getWxApi().sendReq(req);
                }
            });
        }
    }

    /**
     * Opens the dialer prefilled with phone; ACTION_DIAL does not place the call. NEW_TASK is
     * required because the intent is started from the application context rather than from an
     * activity.
     */
    @ReactMethod
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    /**
     * Overload for native callers without a JS callback; the null callback makes every
     * callback.invoke below be skipped.
     */
    public void imageExport(ReadableMap options) {
        imageExport(options, null);
    }

    /**
     * Reads url, type (default "share"), name and scene, then shares or saves the image. scene may
     * arrive as a number or a numeric string: "1" gives 1, while an unparseable string such as
     * "abc" is printed and leaves the default 0. WeChat installation is checked only when type is
     * "share", so any other type saves without it. An empty url shows a toast and stops before any
     * image work.
     */
    @ReactMethod
    public void imageExport(ReadableMap options, Callback callback) {
        String url = "";
        String type = "share";
        String name = "";
        int scene = 0;
        if (options.hasKey("url")) {
            url = options.getString("url");
        }
        if (options.hasKey("type")) {
            type = options.getString("type");
        }
        if (options.hasKey("name")) {
            name = options.getString("name");
        }
        if (options.hasKey("scene")) {
            ReadableType sceneType = options.getType("scene");

            if (sceneType == ReadableType.Number) {
                scene = options.getInt("scene");
            } else if (sceneType == ReadableType.String) {
                String sceneTmp = options.getString("scene");
                if (sceneTmp != null && !sceneTmp.isEmpty()) {
                    try {
                        scene = Integer.parseInt(sceneTmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }


        }
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.equals(type, "share")) {
            if (!hasWxApp()) {
                return;
            }
        }

        if (TextUtils.isEmpty(url)) {
            ToastManager.getInstance().showToast(context, "图片地址不能为空");
            return;
        }

        imageExportWithPermission(url, scene, type, name, callback);
    }

    /**
     * Chooses one of four paths by whether url starts with "http" and whether type is "share":
     * download and share, download and save, decode locally and share, or decode locally and save.
     * All of it runs in a task posted to the main looper; callback receives "success" or "error".
     */
    private void imageExportWithPermission(String url, int scene, String type, String name, Callback callback) {
        if (url == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {


            if (url.startsWith("http")) {
                // url
                if (TextUtils.equals(type, "share")) {
                    // Downloads the full image first and only then the small thumbnail; both
                    // arrays must be non-null before shareWxImg runs, and scene is passed on as
                    // the WeChat target scene.
                    ImageUtils.loadImage(context, url, imageBytes -> {
                        ImageUtils.loadSmallImage(context, url, new ImageUtils.BytesCallback() {
                            @Override
                            public void onImage(byte[] thumbImageBytes) {
                                if (thumbImageBytes == null || imageBytes == null) {
                                    if (callback != null) {
                                        callback.invoke("error");
                                    }

                                    toast("分享失败");
                                    return;
                                }
                                shareWxImg(imageBytes, thumbImageBytes, scene);
                                if (callback != null) {
                                    callback.invoke("success");
                                }
                            }
                        });
                    });
                } else {
                    // Saving requires the permission first; the download then yields a local file
                    // that is copied into the app directory.
                    requestPermission(granted -> {
                        ImageUtils.loadImageFile(context, url, imageFile -> {
                            if (imageFile == null) {
                                if (callback != null) {
                                    callback.invoke("error");
                                }
                                toast("保存失败");
                            } else {
                                // Naming rule: an empty name gives the current millis plus ".jpg",
                                // "photo" becomes "photo.jpg" and "photo.jpg" is kept. Only the
                                // exact lowercase ".jpg" ending is recognised, so "photo.png"
                                // becomes "photo.png.jpg".
                                String suffix = "";
                                if (!TextUtils.isEmpty(name) && !name.endsWith(".jpg")) {
                                    suffix = ".jpg";
                                }
                                File file = new File(FileUtils.getAppDirectory(), TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".jpg" : name + suffix);
                                FileUtils.copyFile(imageFile, file);
                                FileUtils.getMediaUri(context, file);

                                // Success is judged only by whether the destination file exists
                                // after the copy.
                                if (file.exists()) {
                                    if (callback != null) {
                                        callback.invoke("success");
                                    }
                                    toast("图片保存到：" + file.getAbsolutePath());
                                } else {
                                    if (callback != null) {
                                        callback.invoke("error");
                                    }
                                    toast("保存失败");
                                }
                            }
                        });
                    });

                }

            } else {
                if (TextUtils.equals(type, "share")) {
                    // url is tried first as Base64 image data; only when that decode yields null
                    // is it treated as a file path.
                    Bitmap bitmap = ImageUtils.decodeBase64Bitmap(url);
                    File imageFile = null;
                    if (bitmap == null) {
                        // file://
                        imageFile = new File(url);
                        bitmap = ImageUtils.decodeFile(imageFile);
                    }
                    // A string that is neither base64 image data nor an image file leaves bitmap
                    // null and takes the failure branch below.
                    if (imageFile == null || imageFile.exists()) {
                        // The full-size bytes are produced before bitmap.recycle below, because a
                        // recycled bitmap can no longer be encoded; full bytes and a 150x150
                        // thumbnail are then sent together.
                        byte[] imageBytes = ImageUtils.compressToBytes(bitmap);
                        if (bitmap == null) {
                            if (callback != null) {
                                callback.invoke("error");
                            }

                            toast("分享失败");
                        } else {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                            bitmap.recycle();
                            byte[] imgBytes = ImageUtils.bitmapToBytes(thumbBmp);
                            shareWxImg(imageBytes, imgBytes, scene);
                            if (callback != null) {
                                callback.invoke("success");
                            }
                        }

                    } else {
                        // Reached when url was taken as a file path and that file does not exist.
                        toast("解析异常");
                        if (callback != null) {
                            callback.invoke("error");

                        }
                    }

                } else {
                    // url is first written out as Base64 data; if saveBase64File returns null, the
                    // string is taken as a path to an existing file, which is reported but not
                    // copied.
                    requestPermission(granted -> {
                        File imageFile = FileUtils.saveBase64File(url);
                        if (imageFile == null) {
                            imageFile = new File(url);
                        }
                        if (imageFile.exists()) {
                            FileUtils.getMediaUri(context, imageFile);
                            toast("图片保存到：" + imageFile.getAbsolutePath());
                            if (callback != null) {
                                callback.invoke("success");
                            }
                        } else {
                            toast("图片解析异常");
                            if (callback != null) {
                                callback.invoke("error");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a PermissionRequester for the current activity with permission code 1 and runs
     * grantedCallback through it; with no activity it returns and the callback never runs.
     */
    private void requestPermission(PermissionRequester.GrantedCallback grantedCallback) {
        if (getActivity() == null) {
            return;
        }
        PermissionRequester requester = new PermissionRequester(getActivity());
        requester.addPermissions(new int[]{1});
        requester.requestPermissions(grantedCallback);

    }

    @ReactMethod
    public void saveImagesWithUrls(ReadableArray images, String sessionId, int saveOrShare) {
        requestPermission(granted -> saveImgWithUrl(images, sessionId, saveOrShare));


    }

    /**
     * Copies the JS array into a plain list and starts one worker thread chosen by saveOrShare: 1
     * ShareFilesThread, 2 ShareImagesThread, 3 CheckFirstFileThread, 4 CheckCoverFileThread; any
     * other value starts nothing. Every thread gets this module; case 3 gets only the list and
     * case 4 only sessionId.
     */
    private void saveImgWithUrl(ReadableArray images, String sessionId, int saveOrShare) {
        Log.d("MyTag", " type " + saveOrShare + " base64 " + sessionId);
        ArrayList objectArrayList = images.toArrayList();
        for (Object o : objectArrayList) {
            Log.d("MyTag", "o " + o.toString());
        }
        switch (saveOrShare) {
            case 1:
                new ShareFilesThread(this, sessionId, objectArrayList, saveOrShare).start();
                break;
            case 2:
                new ShareImagesThread(this, sessionId, objectArrayList).start();
                break;
            case 3:
                new CheckFirstFileThread(this, objectArrayList).start();
                break;
            case 4:
                new CheckCoverFileThread(this, sessionId).start();
                break;
        }
    }


    /**
     * Emits the "SaveAndShareImage" device event with payload {data: {type: position, down: 1,
     * save: saveOrShare}}, where down is always 1. Being package-private, it is callable from the
     * worker threads in this package.
     */
    final void sendEvent(int position, int saveOrShare) {
        WritableMap param = Arguments.createMap();
        param.putInt("type", position);
        param.putInt("down", 1);
        param.putInt("save", saveOrShare);
        WritableMap result = Arguments.createMap();
        result.putMap("data", param);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SaveAndShareImage", result);
    }


    /**
     * Lazily creates the WeChat API with the application context and the partner app id, then
     * returns the same instance on later calls.
     */
    private IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, PartnerFacade.getWxAppId());
        }
        return wxApi;

    }

    /**
     * Checks installation through the cached API and toasts when WeChat is missing, so callers can
     * just return on false. Calling it also initialises wxApi.
     */
    private boolean hasWxApp() {
        boolean installed = getWxApi().isWXAppInstalled();
        if (!installed) {
            ToastManager.getInstance().showToast(getReactApplicationContext(), "您还没有安装微信");
        }
        return installed;
    }

    final void shareImages(List<File> files) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            getReactApplicationContext().getNativeModule(RNDialogModule.class).stopLoadingImmediately();
            Intent sharingIntent = new Intent();
            ArrayList<Uri> imageUris = new ArrayList<>();
            List<File> filesCopy = new ArrayList<>(files);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (File file : filesCopy) {
                    Uri filesUri = FileUtils.getMediaUri(activity, file);
                    imageUris.add(filesUri);
                }
            } else {
                for (File file : filesCopy) {
                    Uri filesUri = Uri.fromFile(file);
                    imageUris.add(filesUri);
                }
            }

            sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sharingIntent.setType("image/*");
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets worker threads report the save result: toasts must be shown on the main thread, so a
     * SaveResultToast built from this module and success is posted to the main looper.
     */
    final void toastSaveOnWorkerThread(boolean success) {
        new Handler(Looper.getMainLooper()).post(new SaveResultToast(this, success));
    }


    /**
     * Shows text with duration 3.0 using the module's application context.
     */
    private void toast(String text) {
        ToastManager.getInstance().showToastWithDuration(context, text, 3.0F);
    }

    /**
     * Sends text as a WeChat text message to a chat; the title holds a literal placeholder while
     * the description repeats the text.
     */
    private void sendWechatTextMessage(String text) {

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.title = "Will be ignored";
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信
        getWxApi().sendReq(req);
    }

    /**
     * Sends a full image with its thumbnail to the scene chosen by the caller. It uses wxApi
     * directly; its only callers run under imageExport, which has already created it through
     * hasWxApp for the share type.
     */
    private void shareWxImg(byte[] imgBytes, byte[] thumbImg, int scene) {
        WXImageObject imageObject = new WXImageObject(imgBytes);

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        mediaMessage.thumbData = thumbImg;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.scene = scene;
        req.message = mediaMessage;
        wxApi.sendReq(req);


    }

    /**
     * Builds a transaction id from type followed by the current epoch millis, such as "img" plus
     * the millis; a null type gives the millis alone.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Crops the top-left square whose side is the shorter edge (300x500 gives 300x300), redraws it
     * as RGB_565, recycles the input and returns PNG bytes; PNG is lossless, so the quality 10
     * argument has no effect.
     */
    private static byte[] bmpToByteArray(Bitmap bmp) {
        int w, h;
        if (bmp.getHeight() > bmp.getWidth()) {
            w = bmp.getWidth();
            h = bmp.getWidth();
        } else {
            w = bmp.getHeight();
            h = bmp.getHeight();
        }
        Bitmap bmpRGB = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmpRGB);
        canvas.drawBitmap(bmp, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
        bmp.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmpRGB.compress(Bitmap.CompressFormat.PNG, 10, output);
        bmpRGB.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
