/*
 * Hosts a WebViewFrame as the whole screen. onCreate builds it, binds it to this activity, sets
 * the page address from the intent and loads it. Later lifecycle callbacks, back presses and
 * activity results all go to that same frame.
 */
package com.telbevik.meijia.partner.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telbevik.meijia.partner.lib.ui.activity.BaseActivity;
import com.telbevik.meijia.partner.widget.WebViewFrame;

/**
 * Shows the page whose address MCWebModule.openKC passes under "url".
 */
public class WebViewActivity extends BaseActivity {
    private WebViewFrame frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frame = new WebViewFrame(this);
        frame.setActivity(this);
        // The page speaks the ientry: protocol, whose handlers answer only with the built-in bridge off.
        frame.setEnableJsBridge(false);
        setContentView(frame);
        frame.setUrl(getIntent().getStringExtra("url"));
        frame.load();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back never finishes the activity by itself; whether the
        // screen closes is left to handleBack.
        frame.handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        frame.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        frame.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        frame.resume();
    }

    @Override
    protected void onDestroy() {
        // The frame is torn down before super.onDestroy, while the activity is still alive.
        frame.destroy();
        super.onDestroy();
    }
}
