package com.lanmezo.extras.qos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanmezo.extras.qos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2020000;
  public static final String VERSION_NAME = "2.2.0";
  // Fields from default config.
  public static final int VERSION_MAJOR = 2;
  public static final int VERSION_MINOR = 2;
  public static final int VERSION_PATCH = 0;
  public static final int VERSION_BUILD = 0;
  public static final boolean VERSION_SNAPSHOT = false;
  public static final String GIT_SHA = "7065105";
  public static final String BUILD_DATE = "2020-08-07 12:22:55 UTC";
}
