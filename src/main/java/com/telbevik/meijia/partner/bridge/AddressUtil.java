package com.telbevik.meijia.partner.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.telbevik.meijia.partner.openapi.PartnerFacade;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The app's and device's facts for JS, the launch address, and the login and network state.
 */
public class AddressUtil {
    /**
     * Set by AppInitializer.initialize or attach. ApkInstaller, FileUtils and isNetworkAvailable
     * need it set before they run.
     */
    static Context appContext;
    /**
     * Weak so a finished activity can still be collected. It starts empty, so get() is null until
     * attach.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static String address;

    public static void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    /**
     * Keeps the address for getOpenAddr and sends it to JS as "openAddr" once a React context is
     * running.
     */
    public static void sendIntentData(ReactContext reactContext, String data) {
        // Kept even without a React context, so getAddress still returns it later.
        address = data;
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("openAddr", data);
        }
    }

    public static String getAddress() {
        return address;
    }

    /** Logged in means the host handed over a ticket. */
    public static boolean isLoggedIn() {
        // A missing ticket and an empty one both count as logged out.
        return !TextUtils.isEmpty((String) PartnerFacade.getConstants().get("ticket"));
    }

    public static boolean isNetworkAvailable() {
        // Uses the attached activity while it is alive, else the application context.
        Context context = activityRef.get() != null ? activityRef.get() : appContext;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, or one that is only connecting, the answer is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The build number is the version code.
     */
    public static int getAppBuild(Context context) {
        return getVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static int getStatusBarResId(Context context) {
        // 0 when the platform has no such dimen, and getStatusBarHeight then gives 0.
        return context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    }

    public static int getStatusBarHeight(Context context, int resId) {
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static String getDeviceIdentify(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A debuggable build is the dev environment. */
    public static boolean isDevEnv(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Downloaded bundles are not used in the dev environment, which loads its own. */
    public static boolean isBundleDisabled(Context context) {
        return isDevEnv(context);
    }

    /**
     * A bundle download is under way while its zip is being written: BundleLoader deletes the zip
     * once unpacked, and a zip left behind by a failed download stops counting after the connect
     * timeout.
     */
    public static boolean isDownloading(Context context) {
        File zip = new File(context.getFilesDir(), "bundle.zip");
        // 30_000 ms is 30 s. A zip modified 10 s ago counts as downloading; one modified 40 s ago
        // does not.
        return zip.exists() && System.currentTimeMillis() - zip.lastModified() < 30_000;
    }

    /**
     * Any failure gives null, which the callers turn into 0 or "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
