package com.jalsalix.plusgps.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat opens when it returns from a share. Each package's wxapi.WXEntryActivity
 * extends it. The answer is kept in WeChatShareHelper, where ShareActivity reads it on resume; the
 * activity then closes, so the share screen is shown again.
 */
public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShareHelper.getIWXAPI(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WeChatShareHelper.getIWXAPI(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * Only ERR_OK counts as shared. A cancel, or any error, leaves the run not shared to WeChat.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatShareHelper.setWeChatShareState(WeChatShareHelper.WeChatShareState.SHARED);
        } else {
            WeChatShareHelper.setWeChatShareState(WeChatShareHelper.WeChatShareState.CANCELLED);
        }
        finish();
    }
}
