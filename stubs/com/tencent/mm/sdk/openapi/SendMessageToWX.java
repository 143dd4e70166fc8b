/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the Tencent WeChat SDK: a message to
 * share in WeChat.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
