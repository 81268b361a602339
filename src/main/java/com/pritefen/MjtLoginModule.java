/*
 * Exposes a React Native native module to JavaScript under a fixed name, keeping the application
 * context it was built with for later calls.
 */
package com.pritefen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MjtLoginModule extends ReactContextBaseJavaModule {
	/**
	 * JavaScript looks the module up by this string, so changing it breaks every JS-side
	 * reference.
	 */
	private static final String MODULE_NAME = "MjtLoginModule";
	private ReactApplicationContext context;

	public MjtLoginModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
	}

	@Override
	public String getName() {
		return MODULE_NAME;
	}

	@ReactMethod
	public void onLoginFail() {

	}


}
