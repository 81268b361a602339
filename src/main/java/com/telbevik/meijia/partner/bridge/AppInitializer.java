package com.telbevik.meijia.partner.bridge;

import android.app.Application;

import com.telbevik.meijia.partner.logging.Logger;

/**
 * Sets up the SDK's shared state for the application.
 */
public class AppInitializer {

    public static void initialize(Application application) {
        // Must run before any PrefsStore accessor, since they all use its prefs.
        PrefsStore.init(application);
        // The application context outlives every activity.
        AddressUtil.appContext = application;
        Logger.log("partner sdk initialized");
    }
}
