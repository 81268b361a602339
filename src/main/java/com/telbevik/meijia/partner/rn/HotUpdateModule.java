/*
 * Native module that downloads a JavaScript bundle into the activity's files directory when
 * JavaScript supplies a patch URL. It then reports success and records the current app build as
 * the bundle version.
 */
package com.telbevik.meijia.partner.rn;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.bridge.PrefsStore;
import com.telbevik.meijia.partner.bundle.BundleLoader;

@ReactModule(name = HotUpdateModule.NAME)
public class HotUpdateModule extends BaseReactModule {

	static final String NAME = "HotUpdateModule";

	private Context context;

	public HotUpdateModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}
	@ReactMethod
	public void hotPatch(ReadableMap readableMap, Callback callback){
		if (getActivity() == null) {
			return;
		}
		String patchUrl = "";
		// A missing patch_url key leaves the URL empty, so nothing is downloaded and the callback
		// is not invoked.
		if (readableMap.hasKey("patch_url")) {
			patchUrl = readableMap.getString("patch_url");
		}
		if (!TextUtils.isEmpty(patchUrl)) {
			// When a download is already in progress the request is dropped without calling back.
			if (!AddressUtil.isDownloading(context)) {
				BundleLoader.downloadBundle(patchUrl, getActivity().getFilesDir(), result -> {
					if(callback != null){
						callback.invoke("success");
					}
					// Saving the app build ties the downloaded bundle to this build of the app.
					PrefsStore.setBundleVersion(AddressUtil.getAppBuild(context));
				});
			}
		}
	}

	@Override
	public String getName() {
		return NAME;
	}
}
