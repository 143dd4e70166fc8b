/*
 * Registry of named service environments, each supplying an app id plus the server and client
 * configs that OnePlusNikePlusApplication.configure passes to the SDK. A static list holds the
 * known hosts and a static field the active one; the static initializer fills the list and selects
 * PRODUCTION. Name lookups ignore case, and the synchronized static methods share the class lock.
 */
package com.jalsalix.plusgps.running.dev;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class NikeServiceHost {

    private static NikeServiceHost activeHost;
    private static List<NikeServiceHost> available = new ArrayList<NikeServiceHost>();

    static {
        setupEnvironments();
        // this loads the default environment
        NikeServiceHost.set(new Production().getName());
    }

    public abstract String getName();

    public abstract String getAppId();

    public abstract ClientConfig getClientConfig();

    public abstract ServerConfig getServerConfig();

    public static synchronized void setupEnvironments() {
        // Builds a fresh list of new instances on every call, so host objects obtained earlier are
        // not the ones in the list afterwards.
        available = new ArrayList<NikeServiceHost>();
        available.add(new Production());
    }

    NikeServiceHost() {
    }

    public static synchronized NikeServiceHost get() {
        return NikeServiceHost.activeHost;
    }

    /**
     * Rebuilds the list before searching; a name that matches no host leaves the active host
     * unchanged.
     */
    public static synchronized void set(String name) {
        NikeServiceHost.setupEnvironments();

        for (NikeServiceHost nikeServiceHost : NikeServiceHost.available) {
            if (nikeServiceHost.getName().equalsIgnoreCase(name)) {
                NikeServiceHost.activeHost = nikeServiceHost;
                return;
            }
        }
    }

    /**
     * Searches the current list without rebuilding it and returns null when no name matches.
     */
    public static synchronized NikeServiceHost get(String name) {
        for (NikeServiceHost nikeServiceHost : NikeServiceHost.available) {
            if (nikeServiceHost.getName().equalsIgnoreCase(name)) {
                return nikeServiceHost;
            }
        }
        return null;
    }

    /**
     * Returns the live list without locking; a later setupEnvironments swaps in a new list,
     * leaving the caller with the old one.
     */
    public static List<NikeServiceHost> available() {
        return available;
    }

}
