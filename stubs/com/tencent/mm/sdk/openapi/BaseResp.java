/*
 * Stand-in for com.tencent.mm.sdk.openapi.BaseResp of the Tencent WeChat SDK: WeChat's answer to
 * a request.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
