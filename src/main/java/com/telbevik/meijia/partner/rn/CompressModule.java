/*
 * Native module that exposes compressImg to JavaScript and hands the request map and callback to
 * ImageUtils together with the current activity.
 */
package com.telbevik.meijia.partner.rn;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.ImageUtils;

@ReactModule(name = CompressModule.NAME)
public class CompressModule extends BaseReactModule {

	static final String NAME = "CompressModule";

	private Context context;

	public CompressModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}

	@ReactMethod
	public void compressImg(ReadableMap readableMap, Callback callback){
		// Without an activity the call returns before ImageUtils runs, so the JavaScript callback
		// is never invoked.
		if (getActivity() == null) {
			return;
		}
		ImageUtils.handleImageRequest(getActivity(), readableMap, callback);
	}

	@Override
	public String getName() {
		return NAME;
	}
}
