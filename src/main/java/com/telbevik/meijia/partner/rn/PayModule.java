/*
 * Native module that starts WeChat or Alipay payments through PayManager and returns the outcome
 * to JavaScript once, when a PartnerEvent arrives on the event bus. payType and payCallback are
 * set only when a payment starts. A DestroyEvent removes the module from the bus.
 */
package com.telbevik.meijia.partner.rn;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.telbevik.meijia.partner.base.BaseReactModule;
import com.telbevik.meijia.partner.event.DestroyEvent;
import com.telbevik.meijia.partner.event.EventBusHelper;
import com.telbevik.meijia.partner.event.PartnerEvent;
import com.telbevik.meijia.partner.pay.PayManager;

import org.greenrobot.eventbus.Subscribe;

@ReactModule(name = PayModule.NAME)
public class PayModule extends BaseReactModule {

	static final String NAME = "PayModule";

	private Context context;

	/**
	 * Holds the callback of the payment in progress. It is cleared after one use because a React
	 * Native callback can be invoked only once.
	 */
	private Callback payCallback;

	private int payType = 1; //1=wechat, 2=alipay

	public PayModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.context = reactContext;
		// Unregistering first means the register that follows never finds this instance already
		// subscribed.
		EventBusHelper.unregisterSubscriber(this);
		EventBusHelper.registerSubscriber(this);
	}

	@ReactMethod
	public void weChatPay(ReadableMap readableMap, Callback callback){
		boolean success = PayManager.getInstance().payWeChat(context, readableMap);
		// If the payment fails to start, the callback is dropped and JavaScript hears nothing
		// back.
		if (success) {
			payType = 1;
			payCallback = callback;
		}
	}

	@ReactMethod
	public void aliPay(ReadableMap readableMap, Callback callback){
		boolean success = PayManager.getInstance().payAlipay(getActivity(), readableMap);
		if (success) {
			payType = 2;
			payCallback = callback;
		}
	}

	@Subscribe
	public void onPageEndEvent(DestroyEvent event) {
		// After this, no further pay result reaches the module.
		EventBusHelper.unregisterSubscriber(this);
	}

	@Subscribe
	public void onPayResultEvent(PartnerEvent pe) {
		if (payCallback != null) {
			WritableMap params = Arguments.createMap();
			// The event value's type depends on the payment: WeChat results carry an Integer error
			// code and Alipay results a String status. A value that cannot be read as the expected
			// type gives errCode -1 or an empty resultStatus.
			switch(payType) {
				case 1:
					try {
						int errCode = (Integer) pe.getValue();
						params.putInt("errCode", errCode);
					} catch(Exception e) {
						e.printStackTrace();
						params.putInt("errCode", -1);
					}
					break;
				case 2:
					try {
						String resultStatus = (String) pe.getValue();
						params.putString("resultStatus", resultStatus);
					} catch(Exception e) {
						params.putString("resultStatus", "");
						e.printStackTrace();
					}
					break;
			}
			payCallback.invoke(params);
			payCallback = null;
		}
	}

	@Override
	public String getName() {
		return NAME;
	}
}
