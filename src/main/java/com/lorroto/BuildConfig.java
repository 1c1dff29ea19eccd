package com.lorroto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorroto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sideload";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "0.2.134";
  public static final String WEB_OAUTH_CLIENT_ID =
      "YOUR_WEB_OAUTH_CLIENT_ID.apps.googleusercontent.com";
}
