/*
 * Common React activity that tracks page time with Umeng analytics and listens on the shared event
 * bus from onCreate to onDestroy. An ExitEvent or BackToHostEvent finishes the activity, and an
 * ExitEvent also makes the main activity end the process when it stops.
 */
package com.telbevik.meijia.partner.base;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.telbevik.meijia.partner.MainActivity;
import com.telbevik.meijia.partner.bridge.ActivityCloser;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.event.BackToHostEvent;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.ExitEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends ReactActivity {

    /**
     * Set only by onExitEvent; read by finish and onStop.
     */
    private boolean exitRequested = false;

    @Override
    public void finish() {
        super.finish();
        // The main activity skips ActivityCloser while nobody is logged in and no exit was
        // requested; every other case goes through it, including any subclass that is not
        // MainActivity itself.
        if (getClass() == MainActivity.class && !AddressUtil.isLoggedIn() && !exitRequested) {

        } else {
            ActivityCloser.close(this);
        }
    }

    @Subscribe
    public void onBackToHostEvent(BackToHostEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.registerSubscriber(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterSubscriber(this);
    }

    @Subscribe
    public void onExitEvent(ExitEvent event) {
        exitRequested = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end uses the same simple class name as the page start in onResume, so the two pair
        // up.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (exitRequested && getClass() == MainActivity.class) {
            System.exit(0);
        }
    }

    public void reloadApp() {
        runOnUiThread(() -> {
            getReactInstanceManager().recreateReactContextInBackground();
        });
    }
}
