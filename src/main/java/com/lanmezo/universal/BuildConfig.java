package com.lanmezo.universal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lanmezo.universal";
  @Deprecated
  public static final String APPLICATION_ID = "com.lanmezo.universal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4031100;
  public static final int VERSION_MAJOR = 4;
  public static final int VERSION_MINOR = 3;
  public static final int VERSION_PATCH = 11;
  public static final int VERSION_BUILD = 0;
  public static final String VERSION_NAME = "4.3.11";
  public static final boolean VERSION_SNAPSHOT = false;
  public static final String GIT_SHA = "fa5b5fcf";
  public static final String BUILD_DATE = "2021-01-27 17:58:10 UTC";
}
