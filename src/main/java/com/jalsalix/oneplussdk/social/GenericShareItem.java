/*
 * Share item whose network is chosen by the caller; it inherits the Facebook setters and adds a
 * user id and a silent-share flag.
 */
package com.jalsalix.oneplussdk.social;

public class GenericShareItem extends FacebookShareItem {

    public GenericShareItem(String networkName) {
        super(networkName);
    }

    public GenericShareItem externalUserId(String externalUserId) {
        return addParameter("externalUserId", externalUserId);
    }

    public GenericShareItem isSilentShare(boolean isSilentShare) {
        // Stored as the text "true" or "false".
        return addParameter("isSilentShare", Boolean.toString(isSilentShare));
    }

    @Override
    public GenericShareItem addParameter(String key, String value) {
        return (GenericShareItem) super.addParameter(key, value);
    }
}
