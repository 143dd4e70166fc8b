/*
 * Callbacks for a social log-in flow: loading state changes, cancel, error, a per-screen choice to
 * intercept, and completion.
 */
package com.jalsalix.oneplussdk.app.spi;

import com.jalsalix.oneplussdk.app.SocialLogInScreen;

public interface SocialLoginListener {

  public void onLoadingChanged(boolean isLoading);

  public void onCancel();

  public void onError(String error, String description);

  public boolean shouldInterceptScreen(SocialLogInScreen socialLogInScreen);

  public void onComplete();

}
