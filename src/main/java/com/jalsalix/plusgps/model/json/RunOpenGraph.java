/*
 * Builds a Gson-ready share request that wraps an OpenGraphBroadcast under the
 * "OpenGraphBroadcast" key. It copies the link URL and namespace, plus any non-empty tags, fans,
 * location and description, from a ShareMessage.
 */
package com.jalsalix.plusgps.model.json;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jalsalix.plusgps.model.social.ShareMessage;

public class RunOpenGraph
{
	public static class Parameters
	{
		public String tags = null;
		public String location = null;
		public String fans = null;
		public String message = null;
	}

	public static class OpenGraphBroadcast
	{
		public String appNamespace = "exampleapp";
		public String action = "run";
		public String noun = "run";
		public String url = "";
		/**
		 * Sent as the string "false", not as a boolean.
		 */
		public String isSilentShare = "false";
		/**
		 * Parameters start out all null, and build fills only those with content.
		 */
		public Parameters parameters = new Parameters();
	}

	@SerializedName("OpenGraphBroadcast")
	public OpenGraphBroadcast openGraphBroadcast = new OpenGraphBroadcast();

	public static RunOpenGraph build(ShareMessage shareMessage, String namespace)
	{
		RunOpenGraph run = new RunOpenGraph();

		run.openGraphBroadcast.url = shareMessage.getLinkUrl();
		// The namespace argument replaces the "exampleapp" default, and the test check below reads
		// this new value.
		run.openGraphBroadcast.appNamespace = namespace;

		// Add test namespace url parameters
		if (run.openGraphBroadcast.appNamespace.contains("example_test_app"))
		{
			run.openGraphBroadcast.url = run.openGraphBroadcast.url + "&ecn=true";
		}

		// Tags
		final String tags = shareMessage.getTags();
		// TextUtils.isEmpty is true for both null and "", so either value leaves the parameter
		// null.
		if (!TextUtils.isEmpty(tags))
		{
			run.openGraphBroadcast.parameters.tags = tags;
		}

		// Fans
		final String fans = shareMessage.getFans();
		if (!TextUtils.isEmpty(fans))
		{
			run.openGraphBroadcast.parameters.fans = fans;
		}

		// Location
		final String location = shareMessage.getLocation();
		if (!TextUtils.isEmpty(location))
		{
			run.openGraphBroadcast.parameters.location = location;
		}

		// Status message
		if (!TextUtils.isEmpty(shareMessage.getDescription()))
		{
			run.openGraphBroadcast.parameters.message = shareMessage.getDescription();
		}

		return run;
	}
}
