/*
 * TurboModule that builds the environment constants JavaScript reads: app build and version, user
 * agent, status bar height, device identity, OS version and IP, overlaid with the host's
 * constants. The host's buildEnv is normalised to test2, stage, test or release. The finished map
 * is written back into the shared constants through PartnerFacade.addConstants.
 */
package com.telbevik.meijia.partner.rn;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.bridge.NetworkUtil;
import com.telbevik.meijia.partner.openapi.PartnerFacade;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = CustomGetEnv.NAME)
@SuppressLint("HardwareIds")
public class CustomGetEnv extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "CustomGetEnv";

    private ReactApplicationContext context;

    public CustomGetEnv(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        try {
            constants.put("appBuild", AddressUtil.getAppBuild(context.getApplicationContext()));
            constants.put("appVersion", AddressUtil.getAppVersion(context.getApplicationContext()));
            constants.put("userAgent", AddressUtil.getUserAgent(context.getApplicationContext()));
            constants.put("buildEnv", "release");
            constants.put("buildType", "release");
            // The status bar height is looked up from the resource id that AddressUtil resolves
            // first.
            constants.put("statusBarHeight", AddressUtil.getStatusBarHeight(context.getApplicationContext(), AddressUtil.getStatusBarResId(context.getApplicationContext())));
            constants.put("deviceIdentify", AddressUtil.getDeviceIdentify(context.getApplicationContext()));
            constants.put("OSVersion", AddressUtil.getOsVersion());
            constants.put("ip", NetworkUtil.getIp(context.getApplicationContext()));

            // This is the delegate's own map, so the puts below change the shared constants as
            // well.
            Map<String, Object> hostConstants = PartnerFacade.getConstants();
            if (hostConstants != null) {
                String buildEnv = (String) hostConstants.get("buildEnv");
                String appSource = (String) hostConstants.get("appSource");

                // release is kept when buildEnv is missing or empty, or when it matches none of
                // the branches.
                String result = "release";
                if(!TextUtils.isEmpty(buildEnv)) {
                    // Lowercasing makes the checks case-insensitive. The order matters: DEV2
                    // becomes dev2 and hits the test2 branch before the plain dev check can make
                    // it test. stage-debug becomes stage because stage is tested before debug.
                    String originEnv = buildEnv.toLowerCase();
                    // Map the supplied build environment onto test2, stage, test or release
                    if (originEnv.contains("test2") || originEnv.contains("dev2") || originEnv.contains("debug2")) {
                        result = "test2";
                    } else if (originEnv.contains("stage") || originEnv.contains("stg")) {
                        result = "stage";
                    } else if (originEnv.contains("dev") || originEnv.contains("test") || originEnv.contains("debug")) {
                        result = "test";
                    }
                }

                // For appSource liutong with no appBuild in the host map, fixed build 80 and
                // version 1.25.2 are inserted, and the putAll below then replaces the device
                // values read earlier.
                if (!TextUtils.isEmpty(appSource) && "liutong".equals(appSource)) {
                    if (!hostConstants.containsKey("appBuild")) {
                        hostConstants.put("appBuild", 80);
                        hostConstants.put("appVersion", "1.25.2");
                    }
                }
                hostConstants.put("buildEnv", result);
                // putAll lets host values win over the device values for any shared key, including
                // the normalised buildEnv.
                constants.putAll(hostConstants);
            }
            // Storing the result makes these values visible to later PartnerFacade.getConstants
            // calls.
            PartnerFacade.addConstants(constants);
        }catch(Exception e) {
            // Any failure is only printed. The partly filled map is still returned, and because
            // the exception skips addConstants it is never stored.
            e.printStackTrace();
        }
        return constants;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void invalidate() {

    }
}
