/*
 * Holds the message to share together with five flags that a share screen reads: whether to show
 * the route map, whether to show and whether to disable the include-link option, whether the
 * message is read-only, and whether it can be posted. It is Serializable with a fixed
 * serialVersionUID, and every field has a plain getter and setter, so a template can be changed
 * after the factory builds it.
 */
package com.jalsalix.plusgps.share;

import com.jalsalix.plusgps.model.social.ShareMessage;

import java.io.Serializable;

public class ShareTemplate implements Serializable {

    private static final long serialVersionUID = 1789135546852975205L;
    private ShareMessage sharingOptions;
    private boolean showShareMap;
    private boolean readOnly;
    private boolean postable;
    private boolean showIncludeLink;
    private boolean disableIncludeLink;

    /**
     * The parameter order differs from the field order: showIncludeLink and disableIncludeLink
     * come before readOnly and postable. Callers passing literal booleans depend on this, e.g.
     * (msg, false, false, false, false, true) sets only postable.
     */
    public ShareTemplate(ShareMessage sharingOptions, boolean showShareMap, boolean showIncludeLink, boolean disableIncludeLink, boolean readOnly, boolean postable) {
        super();
        this.sharingOptions = sharingOptions;
        this.showShareMap = showShareMap;
        this.readOnly = readOnly;
        this.postable = postable;
        this.showIncludeLink = showIncludeLink;
        this.disableIncludeLink = disableIncludeLink;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isPostable() {
        return postable;
    }

    public void setPostable(boolean postable) {
        this.postable = postable;
    }

    public boolean isShowIncludeLink() {
        return showIncludeLink;
    }

    public void setShowIncludeLink(boolean showIncludeLink) {
        this.showIncludeLink = showIncludeLink;
    }

    public ShareMessage getSharingOptions() {
        return sharingOptions;
    }

    public void setSharingOptions(ShareMessage sharingOptions) {
        this.sharingOptions = sharingOptions;
    }

    public boolean isShowShareMap() {
        return showShareMap;
    }

    public void setShowShareMap(boolean showShareMap) {
        this.showShareMap = showShareMap;
    }

    public boolean isDisableIncludeLink() {
        return disableIncludeLink;
    }

    public void setDisableIncludeLink(boolean disableIncludeLink) {
        this.disableIncludeLink = disableIncludeLink;
    }
}
