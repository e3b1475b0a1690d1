package net.midanex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "net.midanex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6020300;
  public static final int VERSION_MAJOR = 6;
  public static final int VERSION_MINOR = 2;
  public static final int VERSION_PATCH = 3;
  public static final int VERSION_BUILD = 0;
  public static final String VERSION_NAME = "6.2.3";
  public static final boolean VERSION_SNAPSHOT = false;
  public static final String GIT_SHA = "f057b8c";
  public static final String BUILD_DATE = "2021-01-27 17:41:02 UTC";
}
