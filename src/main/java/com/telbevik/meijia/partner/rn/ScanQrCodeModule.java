/*
 * Opens the QR scanning screen from JavaScript after a permission request, and restarts scanning
 * when that screen is already in front. openScanQrCode stores the React context in the static
 * QRScanActivity.context before launching, and passes the caller's position in the bundle under
 * SCAN_TYPE. An activity-event listener is registered at construction and only forwards results to
 * the base listener.
 */
package com.telbevik.meijia.partner.rn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.ActivityCloser;
import com.telbevik.meijia.partner.bridge.PermissionRequester;
import com.telbevik.meijia.partner.ui.activity.QRScanActivity;

@ReactModule(name = "ScanQrCode")
public class ScanQrCodeModule extends BaseReactModule {
    public static final String SCAN_TYPE = "SCAN_TYPE";
    static final String NAME = "ScanQrCode";
    private ReactApplicationContext context;

    /**
     * Forwards onActivityResult to BaseActivityEventListener unchanged, adding no handling of its
     * own.
     */
    class ActivityResultListener extends BaseActivityEventListener {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public ScanQrCodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ActivityResultListener jsActivityResultListener = new ActivityResultListener();
        reactContext.addActivityEventListener(jsActivityResultListener);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Calls reScan only when the current activity is a QRScanActivity; on any other activity it
     * does nothing.
     */
    @ReactMethod
    public void resStartScan() {
        if (getActivity() == null) {
            return;
        }
        AppCompatActivity activity = getActivity();
        if (activity instanceof QRScanActivity) {
            ((QRScanActivity) activity).reScan();
        }
    }

    /**
     * The static context is set before the permission request, so it holds the latest React
     * context even if the scanner never opens. The activity is read again inside the callback
     * because the permission result may arrive after the original activity is gone; exceptions
     * while opening are printed, not rethrown.
     */
    @ReactMethod
    public void openScanQrCode(int position) {
        if (getActivity() == null) {
            return;
        }
        AppCompatActivity activity = getActivity();
        QRScanActivity.context = context;
        if (activity != null) {
            PermissionRequester requester = new PermissionRequester(activity);
            requester.addPermissions(new int[]{2});
            requester.requestPermissions(granted -> {
                try {
                    if (getActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(SCAN_TYPE, position);
                        ActivityCloser.openActivity(getActivity(), QRScanActivity.class, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }


}
