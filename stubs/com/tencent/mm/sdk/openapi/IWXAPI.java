/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the Tencent WeChat SDK (share and sign-in
 * through the WeChat app): the link to the WeChat app, made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
