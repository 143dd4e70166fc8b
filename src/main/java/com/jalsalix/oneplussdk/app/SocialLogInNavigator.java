package com.jalsalix.oneplussdk.app;

import android.content.Intent;

/**
 * This interface specifies the general operations that a navigator should
 * complete. You can control which screen the log in page is currently on
 * by means of these operations.
 */
public interface SocialLogInNavigator {

    /**
     * This method should be called whenever the host system has regained focus from the facebook
     * application.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * Go back to the last screen the user was on.
     */
    void goBack();
    
    /**
     * Go to the specified screen.
     * @param destination The screen where you want to go to.
     */
    void gotoScreen(final SocialLogInScreen destination);
    
    /**
     * Cancels the navigation.
     */
    void cancel();
}
