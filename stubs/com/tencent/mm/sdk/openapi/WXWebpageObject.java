/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject of the Tencent WeChat SDK: a shared web
 * page.
 */
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
