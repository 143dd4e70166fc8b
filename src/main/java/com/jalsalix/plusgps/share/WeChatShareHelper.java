/*
 * Keeps one process-wide WeChat API handle, created and registered with the app id from the host
 * configuration when it is first requested. It also decides from the default locale whether WeChat
 * should be offered, and passes a one-shot share result between callers through a static field. A
 * setter writes the result and the getter returns it and clears it, so each outcome is seen by one
 * read only.
 */
package com.jalsalix.plusgps.share;

import android.content.Context;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

/**
 * Helper class to handle our instance of the WeChat API.
 */
public final class WeChatShareHelper {
    private static IWXAPI iwxapi;
    /**
     * Starts as NOT_SET and returns to it after every read.
     */
    private static WeChatShareState weChatShareState = WeChatShareState.NOT_SET;

    private WeChatShareHelper() {
    }

    private static void registerToWx(Context context) {
        String wechatAppId = NikeServiceHostConfiguration.getInstance(context).get().getWechatAppId();
        // The handle is created with the application context, so the static field does not keep
        // the caller's context.
        iwxapi = WXAPIFactory.createWXAPI(context.getApplicationContext(), wechatAppId, true);
        iwxapi.registerApp(wechatAppId);
    }

    public static boolean showWeChat() {
        Locale currentLocale = Locale.getDefault();
        // Matching is exact, so zh_CN and zh_TW qualify, while a bare "zh" locale or zh_HK does
        // not.
        return currentLocale.equals(Locale.SIMPLIFIED_CHINESE)
                || currentLocale.equals(Locale.TRADITIONAL_CHINESE)
                || currentLocale.equals(Locale.TAIWAN);
    }

    public static IWXAPI getIWXAPI(Context context) {
        // register lazily on first use
        if (iwxapi == null) {
            registerToWx(context);
        }
        return iwxapi;
    }

    /**
     * Records whether the last WeChat share was shared or cancelled.
     * Reading it with getWeChatShareState() resets it to NOT_SET.
     */
    public static void setWeChatShareState(WeChatShareState weChatShareState) {
        WeChatShareHelper.weChatShareState = weChatShareState;
    }

    /**
     * Example: after setWeChatShareState(SHARED), the first call returns SHARED and the next
     * returns NOT_SET.
     */
    public static WeChatShareState getWeChatShareState() {
        WeChatShareState weChatShareState = WeChatShareHelper.weChatShareState;
        WeChatShareHelper.weChatShareState = WeChatShareState.NOT_SET;
        return weChatShareState;
    }

    public enum WeChatShareState {
        SHARED,
        CANCELLED,
        NOT_SET
    }
}
