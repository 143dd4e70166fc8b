/*
 * Contract that the app's Application object implements; OnePlusAsyncTask casts an Activity's
 * Application to this type. The three start methods begin a social log-in or account link inside a
 * supplied WebView and return a navigator. logIn takes an id and token and may throw
 * AuthenticationFailedException. The deprecated setUser and onUserAuthenticationRevoked are what
 * OnePlusAsyncTask calls when a task fails with revoked authentication.
 */
package com.jalsalix.oneplussdk.app.spi;

import android.app.Activity;
import android.webkit.WebView;

import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.net.AuthenticationFailedException;
import com.jalsalix.oneplussdk.user.User;

public interface OnePlusApplication {

  public SocialLogInNavigator startLogIn(WebView webView, SocialLogInDelegate socialLogInDelegate);
  public SocialLogInNavigator startLink(WebView webView, SocialLogInDelegate socialLogInDelegate);
  public SocialLogInNavigator startLinkForNetwork(String partnerNetwork, WebView webView, SocialLogInDelegate socialLogInDelegate);
  public void logIn(String id, String token) throws AuthenticationFailedException;
  public void logOut();

  @Deprecated
  public OnePlusContext getOnePlusContext();

  @Deprecated
  public void setUser(User user);

  @Deprecated
  public User getUser_2();

  @Deprecated
  public SocialLogInController createSocialLoginController(SocialLoginListener listener);

  @Deprecated
  void onUserAuthenticationRevoked(Activity currentActivity);
}
