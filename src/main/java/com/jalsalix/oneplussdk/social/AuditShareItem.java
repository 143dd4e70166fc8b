/*
 * Describes one share to an external network. The network name, share id and share time go into
 * the inherited keyed parameters, while targets, details, an optional contribution activity and
 * tagged friends are kept as separate fields for callers to read. Each builder-style setter adds
 * one more parameter and returns this for chaining.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.Validate;

public class AuditShareItem extends KeyedParameters {

	private static final String PARAM_KEY_NETWORK_NAME = "externalNetwork";

	private static final String PARAM_KEY_EXTERNAL_SHARE_ID = "externalShareId";

	private static final String PARAM_RETURN_CODE = "returnCode";

	private static final String PARAM_IP_ADDRESS = "ipAddress";

	private static final String PARAM_SHARED_URL = "sharedUrl";

	private static final String PARAM_NETWORK_EMAIL = "networkEmail";

	private static final String PARAM_SHARE_METHOD = "shareMethod";

	private static final String PARAM_EXTERNAL_USER_ID = "externalUserId";

	private static final String PARAM_TIME_OF_SHARE = "timeOfShare";

	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all items, hence the lock
	 * in timeOfShare. Locale.US keeps the output in ASCII digits, and the JVM default time zone
	 * applies.
	 */
	private static final SimpleDateFormat TIMESTAMP_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	private final Collection<AuditShareTarget> shareTargets;
	private final Collection<AuditShareDetail> shareDetails;
	private ContributionContentActivity contributionContentActivity;
	private Collection<AuditShareTaggedFriend> shareTaggedFriends;

	public AuditShareItem(String externalNetworkName, String externalShareId, AuditShareTarget shareTarget, AuditShareDetail shareDetail) {
		// Arrays.asList wraps each argument in a fixed-size one-element list; a null argument
		// still gives one element, so the notEmpty checks below pass.
		this(externalNetworkName, externalShareId, Arrays.asList(shareTarget), Arrays.asList(shareDetail));
	}

	public AuditShareItem(String externalNetworkName, String externalShareId, Collection<AuditShareTarget> shareTargets, Collection<AuditShareDetail> shareDetails) {
		// Sets the share time to the moment of construction, before any validation runs.
		timeOfShare(new Date());
		// Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
		// empty or whitespace-only values.
		Validate.notBlank(externalNetworkName, "networkName cannot be blank");
		Validate.notBlank(externalShareId, "externalShareId cannot be blank");
		Validate.notEmpty(shareTargets, "Must have at least one audit share target.");
		Validate.notEmpty(shareDetails, "Must have at least one audit share detail.");
		addParameter(PARAM_KEY_NETWORK_NAME, externalNetworkName);
		addParameter(PARAM_KEY_EXTERNAL_SHARE_ID, externalShareId);
		// The collections are stored as given, so later changes by the caller show through the
		// getters.
		this.shareTargets = shareTargets;
		this.shareDetails = shareDetails;
	}

	public AuditShareItem timeOfShare(Date date) {
		Validate.notNull(date, "Time of share cannot be null");
		final String formatted;
		synchronized (TIMESTAMP_FORMATTER) {
			formatted = TIMESTAMP_FORMATTER.format(date);
		}
		addParameter(PARAM_TIME_OF_SHARE, formatted);
		return this;
	}

	public AuditShareItem externalUserId(String externalUserId) {
		addParameter(PARAM_EXTERNAL_USER_ID, externalUserId);
		return this;
	}

	public AuditShareItem returnCode(String returnCode) {
		addParameter(PARAM_RETURN_CODE, returnCode);
		return this;
	}

	public AuditShareItem shareMethod(String shareMethod) {
		addParameter(PARAM_SHARE_METHOD, shareMethod);
		return this;
	}

	public AuditShareItem networkEmail(String networkEmail) {
		addParameter(PARAM_NETWORK_EMAIL, networkEmail);
		return this;
	}

	public AuditShareItem sharedUrl(URL sharedUrl) {
		addParameter(PARAM_SHARED_URL, sharedUrl.toString());
		return this;
	}

	public AuditShareItem ipAddress(InetAddress ipAddress) {
		addParameter(PARAM_IP_ADDRESS, ipAddress.toString());
		return this;
	}

	public Collection<AuditShareDetail> getShareDetails() {
		return shareDetails;
	}

	public Collection<AuditShareTarget> getShareTargets() {
		return shareTargets;
	}

	public ContributionContentActivity getContributionContentActivity() {
		return contributionContentActivity;
	}

	public void setContributionContentActivity(ContributionContentActivity contributionContentActivity) {
		this.contributionContentActivity = contributionContentActivity;
	}

	public Collection<AuditShareTaggedFriend> getShareTaggedFriends() {
		return shareTaggedFriends;
	}

	public void setShareTaggedFriends(Collection<AuditShareTaggedFriend> shareTaggedFriends) {
		this.shareTaggedFriends = shareTaggedFriends;
	}

}
