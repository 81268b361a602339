/*
 * Native module with two JavaScript entry points: WXPayAlert stores a pay status string in
 * PrefsStore, and openKC opens WebViewActivity on a given URL.
 */
package com.telbevik.meijia.partner.rn;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.ActivityCloser;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.ui.activity.WebViewActivity;

@ReactModule(name = MCWebModule.NAME)
public class MCWebModule extends BaseReactModule {

	static final String NAME = "MCWebModule";

	private Context context;

	public MCWebModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}

	@ReactMethod
	public void WXPayAlert(String param){
		// The value is stored as given, without checks.
		PrefsStore.setWxPayStatus(param);
	}

	@ReactMethod
	public void openKC(String param){
		// An empty or null URL, or no current activity, makes openKC return without opening
		// anything.
		if (TextUtils.isEmpty(param)){
			return;
		}
		AppCompatActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", param);
		// The URL travels to WebViewActivity in the Bundle under the key url.
		ActivityCloser.start(activity, WebViewActivity.class, bundle);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
