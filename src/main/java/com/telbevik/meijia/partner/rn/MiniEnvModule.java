/*
 * Native module that records the mini program environment chosen in JavaScript as test, preview or
 * release in PrefsStore.
 */
package com.telbevik.meijia.partner.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.bridge.PrefsStore;

@ReactModule(name = MiniEnvModule.NAME)
public class MiniEnvModule extends BaseReactModule {
	static final String NAME = "MiniEnvModule";


	public MiniEnvModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void changeMiniEnv(String env) {
		switch (env) {
			case "WXMiniProgramTypeTest":
				PrefsStore.setMiniEnv("test");
				break;
			case "WXMiniProgramTypePreview":
				PrefsStore.setMiniEnv("preview");
				break;
			case "WXMiniProgramTypeRelease":
				PrefsStore.setMiniEnv("release");
				break;
			// Any unrecognised type name falls back to release, so the stored value is always one
			// of the three.
			default:
				PrefsStore.setMiniEnv("release");
				break;
		}
	}

	@Override
	public String getName() {
		return NAME;
	}
}
