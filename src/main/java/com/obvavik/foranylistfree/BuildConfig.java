package com.obvavik.foranylistfree;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvavik.foranylistfree";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String VERSION_NAME = "3.31";
  // Field from default config.
  public static final int VERSION_CODE = 167;
}
