package com.orange.phone.analytics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.orange.phone.analytics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gmsFull";
  public static final int VERSION_CODE = 4450;
  public static final String VERSION_NAME = "4.4.5_181";
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.orange.phone.analytics";
}
