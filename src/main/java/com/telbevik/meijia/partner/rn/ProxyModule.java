/*
 * Native module that lets JavaScript switch the network proxy flag on or off. When the network
 * then reports as unavailable, it reloads the app through the current BaseActivity.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseActivity;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.AddressUtil;
import com.telbevik.meijia.partner.bridge.NetworkUtil;

@ReactModule(name = ProxyModule.NAME)
public class ProxyModule extends BaseReactModule {

	static final String NAME = "ProxyModule";


	public ProxyModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void openProxy(){
		NetworkUtil.setProxyEnabled(true);
		if (!AddressUtil.isNetworkAvailable()) {
			reloadApp();
		}
	}

	@ReactMethod
	public void closeProxy() {
		NetworkUtil.setProxyEnabled(false);
		if (!AddressUtil.isNetworkAvailable()) {
			reloadApp();
		}
	}
	private void reloadApp() {
		// The reload happens only when the current activity exists and is a BaseActivity;
		// otherwise the proxy flag changes with no reload.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).reloadApp();
		}
	}

	@Override
	public String getName() {
		return NAME;
	}
}
