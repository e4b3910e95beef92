/*
 * Receives the WeChat SDK callback intent, passes it to handleIntent with this activity as the
 * handler, and then finishes. Only a successful SendAuth response is acted on: its code is posted
 * on the default EventBus as a WeChatAuthEvent.
 */
package com.elviro.annetconsultation.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elviro.annetconsultation.engine.event.WeChatAuthEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信的回调页面：授权成功时把 code 交给微信登录页（WeChatAuthEvent）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or other kinds of response post nothing, so subscribers never see an
        // event for them.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WeChatAuthEvent(((SendAuth.Resp) resp).code));
        }
    }
}
