/*
 * Final-field holder for a partner app's Android URL, package name and class name, set by the
 * constructor.
 */
package com.jalsalix.shared.net.core.partners.v3;

public class Android {

    public final String url;
    public final String packageName;
    public final String className;

    public Android(final String url, final String packageName, final String className) {
        this.url = url;
        this.packageName = packageName;
        this.className = className;
    }
}
