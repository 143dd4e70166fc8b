/*
 * Defines what a session exposes: the user service, current user, authentication state and
 * OnePlusClient. The log, configuration and close methods are deprecated.
 */
package com.jalsalix.oneplussdk;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;

public interface OnePlusContext {
    @Deprecated
    public ILog getLog();
    @Deprecated
    public ClientConfig getClientConfig();
    @Deprecated
    public ServerConfig getServerConfig();
    public UserService getUserService();
    public User getUser();
    public boolean isAuthenticated();

    OnePlusClient getOnePlusClient();

    @Deprecated
    public void close();
}
