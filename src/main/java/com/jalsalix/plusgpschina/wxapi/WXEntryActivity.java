/*
 * Declares an empty subclass that inherits all behaviour from BaseWXEntryActivity.
 */
package com.jalsalix.plusgpschina.wxapi;

import com.jalsalix.plusgps.share.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
