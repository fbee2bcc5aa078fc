package com.calrito.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrito.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ali";
  public static final int VERSION_CODE = 402;
  public static final String VERSION_NAME = "4.0.2";
}
