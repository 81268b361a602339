/*
 * Hosts the React app as the main screen, passing the data string of the launch or new intent to
 * JavaScript and forwarding permission results to the image picker's listener. Startup attaches
 * AddressUtil before React is created and clears the stored source type. Teardown posts a
 * DestroyEvent and, when logged in with a downloaded bundle, injects a bundle found on disk.
 * Stopping while a bundle is downloaded but no one is logged in ends the process.
 */
package com.telbevik.meijia.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionListener;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.telbevik.meijia.partner.base.BaseActivity;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.bridge.WxHelper;
import com.telbevik.meijia.partner.bundle.BundleLoader;
import com.telbevik.meijia.partner.event.DestroyEvent;
import com.telbevik.meijia.partner.event.EventBusHelper;

public class MainActivity extends BaseActivity implements OnImagePickerPermissionsCallback {

    /**
     * Set by the image picker through setPermissionListener and consulted on every permission
     * result; it stays null until then.
     */
    private PermissionListener permissionListener;

    /**
     * Reads the current intent, so callers must set the intent first; the React context may still
     * be missing when this runs from onCreate.
     */
    private void handleIntentData() {
        String jsParams = this.getIntent().getDataString();
        AddressUtil.sendIntentData(getReactInstanceManager().getCurrentReactContext(), jsParams);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new GestureReactDelegate(this, this, getMainComponentName());
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     */
    @Override
    protected String getMainComponentName() {
        return "pritefen";
    }

    @Override
    public void finish() {

        super.finish();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log("===========================onAttachedToWindow");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, which is where the React delegate starts loading.
        AddressUtil.attach(this);
        super.onCreate(savedInstanceState);

        WxHelper.setLogEnabled(true);
        // An empty source type means EventBusHelper.postPartnerEvent drops events until something
        // sets it to partner.
        PrefsStore.setSourceType("");
        Logger.log("===========================onCreate");
        handleIntentData();
    }

    @Override
    protected void onDestroy() {
        WxHelper.setLogEnabled(false);
        EventBusHelper.postEvent(new DestroyEvent());

        // Exceptions are only printed, so super.onDestroy below still runs.
        try {
            if (AddressUtil.isLoggedIn() && PrefsStore.isRnDownloaded()) {
                BundleLoader.injectBundleLoader((ReactApplicationContext) getReactInstanceManager().getCurrentReactContext(),
                        BundleLoader.findValidBundle(this, "index.android.bundle"), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        Logger.log("===========================onEnterAnimationComplete");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            getReactInstanceManager();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent and handleIntentData
        // would resend old data.
        setIntent(intent);
        handleIntentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("===========================onPostResume");
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {

        if (permissionListener != null) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike BaseActivity.onStop, which exits only after an ExitEvent, this exits whenever a
        // downloaded bundle exists without a login, even when the app is only moving to the
        // background.
        if (PrefsStore.isRnDownloaded() && !AddressUtil.isLoggedIn()) {
            System.exit(0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Logger.log("===========================onWindowFocusChanged");
        }
    }

    @Override
    public void setPermissionListener(PermissionListener callback) {
        this.permissionListener = callback;
    }
}
