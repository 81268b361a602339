/*
 * Receives WeChat SDK callbacks: the intent that opened the activity, and any later one, is handed
 * to the WeChat API. Its responses go to PartnerFacade.handleWxResponse, while incoming requests
 * are ignored. The API object is created in onCreate and reused by onNewIntent.
 */
package com.telbevik.meijia.partner.base;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.telbevik.meijia.partner.openapi.PartnerFacade;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWxActivity extends ReactActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, PartnerFacade.getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored first so the getIntent call below returns the new intent rather than the
        // original.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        PartnerFacade.handleWxResponse(this, resp);
    }
}
