/*
 * Receives WeChat's payment result. WeChat starts this activity with an intent that the SDK
 * decodes into a response. A pay response's error code goes to PayDao, and the screen closes after
 * any response, paid or not.
 */
package com.shxjwl.xlddw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay callback screen: WeChat opens it with the payment's answer, which goes to PayDao.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the server's login config, falling back to an empty string when
        // the key is absent.
        api = WXAPIFactory.createWXAPI(this, CacheUtils.getLoginData().getConfig("wxappId", ""));
        // handleIntent returns false when the intent is not an SDK message, and then the screen
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when WeChat delivers to an instance that already
        // exists.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayDao.getInstance().onWxPayResult(baseResp.errCode);
        }
        finish();
    }
}
