package com.jalsalix.plusgps.debug.wxapi;

import com.jalsalix.plusgps.share.BaseWXEntryActivity;

/**
 * WeChat share entry activity for the debug package.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
