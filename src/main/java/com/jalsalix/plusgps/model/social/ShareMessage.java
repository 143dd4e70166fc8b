/*
 * Holds one post to a social network, persisted with ORMLite, and provides the hooks that
 * subclasses override: link building, extra publish parameters, and the detail type and id. The
 * constructors fill the text fields. generateShareUrl then sets linkUrl and originalLinkUrl,
 * either from the run id or from the attached Run, and the length helpers measure the text against
 * a 140-character budget. createSubclassedObjectFromObject turns a base object into the subclass
 * named by its stored type and carries over its stored state. Tagged friends, location, fans and
 * the Run exist only in memory.
 */
package com.jalsalix.plusgps.model.social;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.HttpHost;

@DatabaseTable
public class ShareMessage extends AbstractModel implements Serializable {
	
	private static final long serialVersionUID = -2504812254153000280L;

	/**
	 * The stored type decides which subclass createSubclassedObjectFromObject builds; NORMAL keeps
	 * the base object.
	 */
	public enum SHARE_MESSAGE_TYPE { NORMAL, WORKOUT_START, COG, TWEET }
	
	/**
	 * Default max length for the message
	 */
	protected static final int MAX_CHARS = 140;
	
	/**
	 * The social network that this shareMessage is intended for
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	protected SocialNetwork socialNetwork;
	
	/**
	 * The title of the message
	 */
	@DatabaseField
	protected String title;
	
	/**
	 * The body of the message
	 */
	@DatabaseField
	private String description;
	
	@DatabaseField
	private boolean shareMap;
	
	/**
	 * The link to the shared activity
	 */
	@DatabaseField
	private String linkUrl;
	
	/**
	 * Not saved in the database
	 */
	private String location;
	
	/**
	 * Not saved in the database
	 */
	private String fans;
	
	/**
	 * The share link before external_share_id and is_new_meta are added; generateShareUrl sets
	 * both this field and linkUrl.
	 */
	@DatabaseField
	protected String originalLinkUrl;
	
	/**
	 * generateShareUrl resets this to false, because the link it builds is not shortened.
	 */
	@DatabaseField
	protected boolean shortenedLink = false;
	
	/**
	 * Caption for the link
	 */
	@DatabaseField
	private String linkCaption;
	
	/**
	 * Additional description of the link
	 */
	@DatabaseField
	private String linkDescription;
	
	/**
	 * The URL of the image that the post will show
	 */
	@DatabaseField
	private String pictureUrl;
	
	/**
	 * TwitterShareMessage uses this to choose between the title with its link and the bare title.
	 */
	@DatabaseField
	private boolean shareLink;
	
	/**
	 * The Facebook graph path that the post is published to
	 */
	@DatabaseField
	private String publishedId;
	
	@DatabaseField
	private boolean sent;
	
	/**
	 * The type of post
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
	private SHARE_MESSAGE_TYPE type = SHARE_MESSAGE_TYPE.NORMAL;
	
	/**
	 * The global ID of the message
	 */
	@DatabaseField
	protected String externalId;
	
	/**
	 * The id of the run that the share message comes from
	 */
	@DatabaseField
	protected String runId;
	
	/**
	 * The user id
	 */
	@DatabaseField
	private String userId;
	
	/**
	 * The title of the message, with its link
	 */
	@DatabaseField
	private String titleWithLink;
	
	/**
	 * The date that this was shared on.
	 */
	@DatabaseField
	private Date date;
	
	/**
	 * The list of comments on this run.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<FacebookComment> facebookComments = new ArrayList<FacebookComment>();
	
	/**
	 * The list of people that have liked this run.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<FacebookLike> facebookLikes = new ArrayList<FacebookLike>();
	
	/**
	 * Kept in memory only; generateShareUrl reads it when runId is empty, and getEndDate uses its
	 * duration.
	 */
	private Run run;
	
	private List<FacebookFriend> taggedFriends = new Vector<FacebookFriend>();
	
	/**
	 * ORMLite builds rows through this no-argument constructor and then fills in the fields.
	 */
	public ShareMessage() {
	}
	
	public ShareMessage(SocialNetwork socialNetwork, String title, String description, String pictureUrl, String linkUrl, String linkCaption, String linkDescription, boolean shareMap, boolean shareLink, String externalId, String runId) {
		this.socialNetwork = socialNetwork;
		this.title = title;
		this.description = description;
		this.pictureUrl = pictureUrl;
		this.linkUrl = linkUrl;
		this.linkCaption = linkCaption;
		this.linkDescription = linkDescription;
		this.shareMap = shareMap;
		this.shareLink = shareLink;
		this.externalId = externalId;
		this.runId = runId;
	}
	
	/**
	 * Unlike the other constructor, this one sets titleWithLink and leaves picture, link, caption
	 * and link description null.
	 */
	public ShareMessage(SocialNetwork socialNetwork, String title, String titleWithLink, String description, boolean shareMap, boolean shareLink, String externalId, String runId) {
		this.socialNetwork = socialNetwork;
		this.title = title;
		this.titleWithLink = titleWithLink;
		this.description = description;
		this.shareMap = shareMap;
		this.shareLink = shareLink;
		this.externalId = externalId;
		this.runId = runId;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isShareMap() {
		return shareMap;
	}
	public void setShareMap(boolean shareMap) {
		this.shareMap = shareMap;
	}
	public boolean isShareLink() {
		return shareLink;
	}
	public void setShareLink(boolean shareLink) {
		this.shareLink = shareLink;
	}
	public SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}
	public void setSocialNetwork(SocialNetwork socialNetwork) {
		this.socialNetwork = socialNetwork;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getLinkCaption() {
		return linkCaption;
	}
	public void setLinkCaption(String linkCaption) {
		this.linkCaption = linkCaption;
	}
	public String getLinkDescription() {
		return linkDescription;
	}
	public void setLinkDescription(String linkDescription) {
		this.linkDescription = linkDescription;
	}
	public String getPublishedId() {
		return publishedId;
	}
	public void setPublishedId(String publishedId) {
		this.publishedId = publishedId;
	}
	public String getTitleWithLink() {
		return titleWithLink;
	}
	public void setTitleWithLink(String titleWithLink) {
		this.titleWithLink = titleWithLink;
	}
	public boolean wasSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}
	
	public SHARE_MESSAGE_TYPE getType() {
		return type;
	}

	public void setType(SHARE_MESSAGE_TYPE type) {
		this.type = type;
	}
	
	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOriginalLinkUrl(String originalLinkUrl) {
		this.originalLinkUrl = originalLinkUrl;
	}

	/**
	 * The description and the title with link, joined by one space; getRemainingCharacters
	 * measures this string.
	 */
	public String getMessage(){
		return getDescription() + " " + getTitleWithLink();
	}
	
	public String getMessageWithoutLink() {
		return getDescription() + " " + getTitle();
	}

	/**
	 * Used to generate a unique ID for this shareMessage so it can be identified when created
	 * @return The ID
	 */
	public static String generateId() {
		// A random (version 4) UUID rendered as 36 characters.
		return UUID.randomUUID().toString();
	}
	
	public String getOriginalLinkUrl() {
		return originalLinkUrl;
	}

	public void generateShareUrl(NikeServiceHost serviceHost) {
		// With a run id, the link points at the run detail page; otherwise it is built from the
		// attached Run, which must be set in that case.
		if (!TextUtils.isEmpty(runId)) {
			HttpHost host = serviceHost.getServerConfig().getSocialLoginHost();
			Uri.Builder builder = new Uri.Builder()
					.scheme(host.getSchemeName())
					.encodedAuthority(host.getHostName())
					.appendEncodedPath("plus/activity/running/detail")
					.appendPath(runId);

			Uri runDetailUri = builder.build();
			this.setOriginalLinkUrl(runDetailUri.toString());

			builder = runDetailUri.buildUpon()
					.appendQueryParameter("external_share_id", this.externalId)
					.appendQueryParameter("is_new_meta", "true");

			this.setLinkUrl(builder.build().toString());
		}
		else {
			// no run id: build the link from the run's values
			String url = "http://share.example/plus/v2/services/dashboard/ogshare2.jsp?";
			// Each value goes through encodeParam, so decimals and the formatted pace or duration
			// are URL-encoded; fixed flags such as type=run are not.
			url += "starttime=" + encodeParam(String.valueOf(run.getDate().getTime()));
			url += "&durationins=" + encodeParam(String.valueOf(run.getDuration()));
			url += "&distanceinmi=" + encodeParam(String.valueOf(run.getDistanceValue(Unit.mi)));
			url += "&distanceinkm=" + encodeParam(String.valueOf(run.getDistanceValue(Unit.km)));
			url += "&paceinminpermi=" + encodeParam(String.valueOf(Utils.getPace(run.getDurationValue(Unit.min), run.getDistanceValue(Unit.mi))));
			url += "&paceinkmpers=" + encodeParam(String.valueOf(Utils.getSpeed(run.getDurationValue(Unit.s), run.getDistanceValue(Unit.km))));
			url += "&type=run";
			url += "&duration=" + encodeParam(String.valueOf(Utils.formatMinutesToHour(run.getDurationValue(Unit.min))));
			url += "&durationinmin=" + encodeParam(String.valueOf(String.valueOf(run.getDurationValue(Unit.min))));
			url += "&title=" + encodeParam(Utils.roundTwoDecimals(run.getDistanceValue(Unit.mi)) + " " + Unit.mi.toString());
			url += "&nikefuel=" + encodeParam(String.valueOf(run.getFuel()));
			url += "&distance=" + encodeParam(String.valueOf(run.getDistanceValue(Unit.km)));
			url += "&pace=" + encodeParam(Utils.formatPace(run.getDurationValue(Unit.min), run.getDistanceValue(Unit.mi)));
			url += "&showpace=yes";
			this.setOriginalLinkUrl(url);

			// add share id and meta params
			this.setLinkUrl(url + "&external_share_id=" + this.externalId + "&is_new_meta=true");
		}

		// Both branches produce a long link, so any earlier shortening no longer applies.
		this.shortenedLink = false;
	}
	
	/**
	 * URLEncoder turns spaces into + and other reserved characters into %XX; every Java platform
	 * supports UTF-8, so the catch branch is not expected to run.
	 */
	private String encodeParam(String param) {
		try {
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * The budget left for the description once the title with link and its separating space are
	 * counted. A 40-character titleWithLink gives 140 - 41 = 99, and a 99-character description
	 * then makes getMessage exactly 140 characters long.
	 */
	public int getAllowedDescriptionLength() {
		String message = getTitleWithLink() + " ";
		return getMaxLength() - message.length();
	}
	
	/**
	 * Subclasses can override this to change the budget used by getAllowedDescriptionLength and
	 * getRemainingCharacters.
	 */
	protected int getMaxLength() {
		return MAX_CHARS;
	}
	
	/**
	 * Turns a message into the subclass named by its type, so the overridden link, parameter and
	 * detail methods take effect; NORMAL and any other type return the same object. Each
	 * constructor copies only the fields it takes, and the lines after the switch carry over the
	 * id, sent state, published path, run and external ids, original link, comments, likes and
	 * date.
	 */
	public static ShareMessage createSubclassedObjectFromObject(ShareMessage shareMessage) {
		ShareMessage shareMessageSubclass;
		
		switch (shareMessage.getType()) {
		case COG:
			shareMessageSubclass = new COGShareMessage(shareMessage.getTitle(), shareMessage.getTitleWithLink(), shareMessage.getDescription(), shareMessage.isShareMap(), shareMessage.getExternalId(), shareMessage.getRunId());
			break;
		case WORKOUT_START:
			shareMessageSubclass = new WorkoutStartMessage(shareMessage.getTitle(), shareMessage.getDescription(), shareMessage.getPictureUrl(), shareMessage.getLinkUrl(), shareMessage.getLinkCaption(), shareMessage.getLinkDescription(), shareMessage.isShareMap(), shareMessage.isShareLink());
			break;
		case TWEET:
			shareMessageSubclass = new TwitterShareMessage(shareMessage.getTitle(), shareMessage.getTitleWithLink(), shareMessage.getDescription(), shareMessage.isShareMap(), shareMessage.isShareLink(), shareMessage.getLinkUrl(), shareMessage.getExternalId(), shareMessage.getRunId());
			break;
		default:
			shareMessageSubclass = shareMessage;
			break;
		}
		
		// Keep all of the variables that were built before and some other basic ones
		shareMessageSubclass.setId(shareMessage.getId());
		shareMessageSubclass.setSent(shareMessage.wasSent());
		// Copying the stored path back replaces the path that each subclass constructor sets.
		shareMessageSubclass.setPublishedId(shareMessage.getPublishedId());
		shareMessageSubclass.setRunId(shareMessage.getRunId());
		shareMessageSubclass.setExternalId(shareMessage.getExternalId());
		shareMessageSubclass.setOriginalLinkUrl(shareMessage.getOriginalLinkUrl());
		// The lists are copied first because in the default case the source and target are one
		// object, and the setters clear the target before adding.
		shareMessageSubclass.setFacebookComments(new ArrayList<FacebookComment>(shareMessage.getFacebookComments()));
		shareMessageSubclass.setFacebookLikes(new ArrayList<FacebookLike>(shareMessage.getFacebookLikes()));
		shareMessageSubclass.setDate(shareMessage.getDate());

		return shareMessageSubclass;
	}
	
	/**
	 * Base messages add no extra publish parameters and return null; subclasses return a Bundle.
	 */
	public Bundle getExtraParams(NikeServiceHostConfiguration hostConfig)  {
		return null;
	}
	
	/**
	 * Base messages report no detail type or id; subclasses return a type string and the run or
	 * game id.
	 */
	public String getDetailType() {
		return null;
	}
	
	public String getDetailTypeId() {
		return null;
	}
	
	/**
	 * The result is negative when the message is over budget; a 100-character message gives 40.
	 * Subclasses that override getMessage change this count too.
	 */
	public int getRemainingCharacters() {
		return getMaxLength() - getMessage().length();
	}
	
	public List<FacebookFriend> getTaggedFriends() {
		return taggedFriends;
	}
	
	public void clearTaggedFriends() {
		taggedFriends.clear();
	}
	
	public void setTaggedFriends(List<FacebookFriend> taggedFriends) {
		this.taggedFriends = taggedFriends;
	}
	
	/**
	 * Sets the friend's back-reference to this message before tagging; duplicates are not checked
	 * here.
	 */
	public void addFriend(FacebookFriend friend) {
		friend.setShareMessage(this);
		this.taggedFriends.add(friend);	
	}
	
	/**
	 * Tags each friend not tagged yet, so a friend is tagged once however often a list is added.
	 */
	public void addFacebookFriends(List<FacebookFriend> friends) {
		for (FacebookFriend friend : friends) {
			if (!taggedFriends.contains(friend)) {
				addFriend(friend);
			}
		}
	}
	
	/**
	 * Joins each friend's toString with commas; the result is empty when nobody is tagged.
	 */
	public String getTags() {
		return TextUtils.join(",", this.taggedFriends);
	}
	
	public void setRun(Run run) {
		this.run = run;
	}
	
	public Run getRun() {
		return run;
	}
	
	public boolean isShortenedLink() {
		return shortenedLink;
	}

	public void setShortenedLink(boolean shortenedLink) {
		this.shortenedLink = shortenedLink;
	}
	
	/**
	 * Builds one friend-page URL for each comment, then for each like, and joins them with commas.
	 * The result is returned rather than stored, and is an empty string when there are no cheers.
	 */
	public String generateFans(NikeServiceHost host) {
		List<FacebookCheer> cheers = new Vector<FacebookCheer>();
		cheers.addAll(facebookComments);
		cheers.addAll(facebookLikes);

		List<String> urls = new Vector<String>();
		for(FacebookCheer cheer : cheers) {
			urls.add(getUrlForCheer(host, cheer));
		}
		
		return TextUtils.join(",", urls);
	}
	
	private String getUrlForCheer(NikeServiceHost host, FacebookCheer cheer) {
		HttpHost serverHost = host.getServerConfig().getSocialLoginHost();
		String url = serverHost.getSchemeName() + "://" + serverHost.getHostName();
		url += "/plus/web/jsp/og_friend.jsp?";
		url += "name=" + encodeParam(cheer.getName());
		// The profile id is added unencoded, while the picture URL built from it is encoded as a
		// whole.
		url += "&profile_id=" + cheer.getUserId();
		url += "&image=" + encodeParam(String.format("http://graph.facebook.com/%s/picture?type=large", cheer.getUserId()));
		url += "&namespace=" + encodeParam(host.getFacebookAppNamespace());
		return url;
	}
	
	public void setLocation(NikeServiceHost host, String locationTitle, double latitude, double longitude) {
		// An empty or null title leaves any earlier location unchanged.
		if (TextUtils.isEmpty(locationTitle)) {
			return;
		}

		HttpHost serverHost = host.getServerConfig().getSocialLoginHost();
		String url = serverHost.getSchemeName() + "://" + serverHost.getHostName();
		url += "/plus/web/jsp/og_location.jsp?";
		url += "title=" + encodeParam(locationTitle);
		// Coordinates use Java's double formatting: 45.5 stays 45.5, and very small values such as
		// 0.0001 become 1.0E-4.
		url += "&latitude=" + latitude;
		url += "&longitude=" + longitude;
		url += "&namespace=" + encodeParam(host.getFacebookAppNamespace());
		
		this.location = url;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public void setFans(String fans) {
		this.fans = fans;
	}
	
	public String getFans() {
		return this.fans;
	}
	
	/**
	 * Returns the live list, so changes made through it show up in the stored field.
	 */
	public ArrayList<FacebookComment> getFacebookComments() {
		return facebookComments;
	}
	
	/**
	 * Replaces the contents in place rather than swapping the list; passing the list returned by
	 * getFacebookComments would empty it, because clear runs first.
	 */
	public void setFacebookComments(List<FacebookComment> comments) {
		this.facebookComments.clear();
		this.facebookComments.addAll(comments);
	}
	
	public ArrayList<FacebookLike> getFacebookLikes() {
		return facebookLikes;
	}
	
	public void setFacebookLikes(List<FacebookLike> likes) {
		this.facebookLikes.clear();
		this.facebookLikes.addAll(likes);
	}
	
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Attempts to calculate an end date/time for this ShareMessage. The end time is only
	 * an estimate in the event that we can't fetch time data from the Run model.
	 * @return The end time for this ShareMessage, an estimate if data fetched from the run is null
	 */
	public Date getEndDate() {
		// Without a share date there is no end date, so null is returned.
		Date endDate = null;

		if (this.date != null) {
			
			long durationMillis;
			Calendar endCal = Calendar.getInstance();
	        endCal.setTime(this.date);
			
			// The run duration is taken as milliseconds, and a zero duration is treated the same
			// as a missing run.
			if (run == null || run.getDuration() == 0) {
				// default to 6 hours if we don't have correct data.
				endCal.add(Calendar.HOUR, 6);
			} else {
				durationMillis = run.getDuration();
				// Only durations up to Integer.MAX_VALUE milliseconds, about 24.8 days, keep their
				// value after the int cast; 1,800,000 added to 10:00 gives 10:30.
				endCal.add(Calendar.MILLISECOND, (int)durationMillis);
			}
			
			endDate = endCal.getTime();
		}
		
		return endDate;
	}
}
