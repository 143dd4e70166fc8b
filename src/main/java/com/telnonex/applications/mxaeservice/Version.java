/*
 * Build identification constants. main prints them as a short banner, fullString formats them as
 * labelled lines, and getVersionString returns only the version name.
 */
package com.telnonex.applications.mxaeservice;

public class Version
{
	public static final String PROJECT_NAME = "ActivityEngineService-core";
	public static final String MANIFEST_PROJECT = "com.telnonex.applications.mxaeservice";
	public static final String VERSION_NAME = "8.1.6";
	public static final String VERSION_CODE = "0";
	public static final String SVN_REVISION = "95463M";
	public static final String BUILD_TIME = "Wed Feb 11 13:59:19 2015";
	public static final String BUILD_TYPE = "RELEASE";

	/**
	 * Entry point for Version.
	 */
	public static void main(String[] args)
	{
		// Writes a fixed banner to standard output, one item per line.
		System.out.println("MotionX Activity Engine Service Library");
		System.out.println("Version: " + getVersionString());
		System.out.println("Build time: " + "Wed Feb 11 13:59:19 2015");
		System.out.println("Build type: " + "RELEASE");
		System.out.println("Copyright © 2014");
	}

	/**
	 * Get the version.
	 *
	 * @return The version
	 */
	public static String getVersionString()
	{
		return VERSION_NAME;
	}

	public static String fullString()
	{
		// Seven label and value pairs. Each label is followed by a tab and each value by a
		// newline; for example, one line reads "Version code", a tab, then "0".
		StringBuilder buff = new StringBuilder();
		buff.append("Project name:\t");
		buff.append(PROJECT_NAME);
		buff.append("\n");
		buff.append("Manifest project:\t");
		buff.append(MANIFEST_PROJECT);
		buff.append("\n");
		buff.append("Version name:\t");
		buff.append(VERSION_NAME);
		buff.append("\n");
		buff.append("Version code:\t");
		buff.append(VERSION_CODE);
		buff.append("\n");
		buff.append("SVN Revision:\t");
		buff.append(SVN_REVISION);
		buff.append("\n");
		buff.append("Build time:\t");
		buff.append(BUILD_TIME);
		buff.append("\n");
		buff.append("Build type:\t");
		buff.append(BUILD_TYPE);
		buff.append("\n");

		return buff.toString();
	}
}
