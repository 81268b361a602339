/*
 * Static helpers that start a screen from an intent carrying a Bundle's extras, and set the window
 * animations used when a screen opens or closes.
 */
package com.telbevik.meijia.partner.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens with their extras and gives a closing screen its exit transition.
 */
public class ActivityCloser {

    public static void close(Activity activity) {
        // overridePendingTransition only affects the transition just requested, so this must run
        // right after finish(). The entering screen fades in while this one slides out to the
        // right.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static void start(Activity activity, Class<? extends Activity> cls, Bundle bundle) {
        openActivity(activity, cls, bundle);
        // Runs after openActivity so the slide-in and fade-out pair applies to the launch just
        // made.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void openActivity(Activity activity, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
