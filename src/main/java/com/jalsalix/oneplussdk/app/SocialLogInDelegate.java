package com.jalsalix.oneplussdk.app;

import com.jalsalix.oneplussdk.user.User;

/**
 * This is the delegate that receives updates as the user
 * is filling out the log in form.
 */
public interface SocialLogInDelegate {

    /**
     * Reports the user has authenticated at Nike, but has not yet been reported complete.
     */
    public void navigatorDidAuthenticateUser(final SocialLogInNavigator navigator, final User user);
    
    /**
     * This method will be called when the log in is completely finished.
     * @param navigator navigator
     */
    public void navigatorDidComplete(final SocialLogInNavigator navigator);
    
    /**
     * This method will be called if the user of the page ever
     * decides to cancel the log in process.
     * @param navigator navigator
     */
    public void navigatorDidCancel(final SocialLogInNavigator navigator);
    
    /**
     * Any calling code can call this method to suggest which screen they'd like to move to.
     * @param navigator navigator
     * @param targetScreen The screen you'd like to go to.
     * @return whether you should go to that screen.
     */
    public boolean navigatorShouldStartLoad(final SocialLogInNavigator navigator, final SocialLogInScreen targetScreen);

    /**
     * This method will be called whenever some Network starts the load.
     * @param navigator navigator
     * @param screen The screen that was started.
     */
    public void navigatorDidStartLoad(final SocialLogInNavigator navigator, final SocialLogInScreen screen);

    /**
     * This method will be called whenever the web page finishes its initial load and is ready to for the user to start interaction.
     * @param navigator navigator
     * @param screen The screen that was started.
     */
    public void navigatorDidFinishLoad(final SocialLogInNavigator navigator, final SocialLogInScreen screen);
    
    /**
     * This method will be called whenever some Social Network encounters an error
     * of some sort for which it could not repair.
     * @param navigator navigator
     * @param code This is the error screen code.
     * @param reason This is the hint specified by the error.
     */
    public void navigatorDidFailWithError(final SocialLogInNavigator navigator, final String code, final String reason);

    /**
     * This method will be called whenever you are about to use facebook.
     * Returning the true will avoid FacebookSSO.
     * @param network
     *          Whatever network has been visited.
     *  @return <code>true</code> avoids FacebookSSO.
     *          <code>false</code> will do FacebookSSO.
     *
     */
    public boolean navigatorShouldDisableFastAppSwitchingForNetwork(final String network);
}
