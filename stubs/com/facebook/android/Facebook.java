/*
 * Stand-in for com.facebook.android.Facebook of the Facebook Android SDK (sign-in through the
 * Facebook app). There is no Facebook app here: authorize launches nothing and answers as if the
 * user cancelled, so the sign-in goes on in the web view, and no access token is ever held.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

public class Facebook {

    private final String appId;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * @return false: no Facebook activity was started
     */
    public boolean authorize(Activity activity, String[] permissions) {
        return false;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @return null, as no sign-in has given a token
     */
    public String getAccessToken() {
        return null;
    }
}
