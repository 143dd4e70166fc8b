package com.jalsalix.plusgps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.jalsalix.plusgpschina";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "baidu";
  public static final String FLAVOR_GOOGLE = "google";
  public static final String FLAVOR_BAIDU = "baidu";
  public static final String BRAND = "baidu";
  public static final int VERSION_CODE = Integer.parseInt("1506241515");
  public static final String VERSION_NAME = "1.7.2";
  public static final String ENVIRONMENT_PASSWORD = "ENVIRONMENT_PASSWORD_PLACEHOLDER";
  public static final String GIT_SHA = "a514d1a";
  public static final String BUILD_TIME = "2015-06-24T22:15Z";
}
