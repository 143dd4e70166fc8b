/*
 * Stand-in for com.samsung.android.sdk.accessory.SAPeerAgent of the Samsung Accessory SDK: the
 * agent on a connected accessory. None is ever found here.
 */
package com.samsung.android.sdk.accessory;

public final class SAPeerAgent {

    private SAPeerAgent() {
    }
}
