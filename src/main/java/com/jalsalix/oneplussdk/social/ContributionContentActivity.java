package com.jalsalix.oneplussdk.social;

/**
 * The activity kind an AuditShareItem carries through setContributionContentActivity.
 */
public enum ContributionContentActivity {

	/**
	 * Means that the user commented.
	 */
	NikeCommentEvent,

	/**
	 * Means the user uploaded a photo.
	 */
	NikePhotoUploadEvent,

	/**
	 * Means the user uploaded a video.
	 */
	NikeVideoUploadEvent,

	/**
	 * Means the user shared a social share.
	 */
	NikeSocialShareEvent, NikeCustomActionEvent;
}
