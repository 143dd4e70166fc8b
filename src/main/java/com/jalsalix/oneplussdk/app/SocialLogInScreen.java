package com.jalsalix.oneplussdk.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This object defines enough information
 * about a screen to determine which screen the user
 * is on and what the possible operations might be
 * on that screen.
 */
public class SocialLogInScreen implements Parcelable {
    private static final int PARCEL_VERSION = 2;
    
    /**
     * The parcel creator for this object.
     */
    final public static Parcelable.Creator<SocialLogInScreen> CREATOR = new SocialLogInScreenCreator();
    
    final private String targetUrlPath;
    final private String uiHint;
    final private Map<String, String> parameters;
    
    /**
     * Constructor used to create a full screen.
     * @param targetUrlPath The relative, un-encoded, request path that was intercepted. This is used to distinguish
     *  screens whose UI hint name clashes.
     * @param uiHint String that identifies which screen is being loaded, eg "complete", "error", "cancel".
     * @param parameters Arbitrary parameter map.
     */
    public SocialLogInScreen(final String targetUrlPath, final String uiHint, final Map<String, String> parameters) {
        this.targetUrlPath = targetUrlPath;
        this.uiHint = uiHint;
        this.parameters = parameters;
    }

    /**
     * @return the url path that was intercepted.
     */
    public String getTargetUrlPath() {
        return targetUrlPath;
    }

    /**
     * Specifies the string that represents the ui hint.
     * @return the uiHint
     */
    public String getUiHint() {
        return uiHint;
    }
    
    /**
     * Specifies a mapping of the specific fields that were
     * added to this screen.
     * @return the parameters
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(targetUrlPath);
        builder.append(uiHint);
        builder.append(parameters);
        return builder.toHashCode();
    }
    
    @Override
    public boolean equals(Object anObject) {
        boolean isEqual = this == anObject;
        if (!isEqual && anObject instanceof SocialLogInScreen) {
            final SocialLogInScreen that = (SocialLogInScreen)anObject;
            final EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.targetUrlPath, that.targetUrlPath);
            builder.append(this.uiHint, that.uiHint);
            builder.append(this.parameters, that.parameters);
            isEqual = builder.isEquals();
        }
        return isEqual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int arg1) {
        // parcel versioning is important
        dest.writeInt(PARCEL_VERSION);
        dest.writeString(targetUrlPath);
        dest.writeString(uiHint);
        dest.writeMap(parameters);
    }
}
