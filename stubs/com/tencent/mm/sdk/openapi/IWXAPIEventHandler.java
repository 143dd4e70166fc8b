/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the Tencent WeChat SDK: takes the
 * requests and answers that WeChat sends back through IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
