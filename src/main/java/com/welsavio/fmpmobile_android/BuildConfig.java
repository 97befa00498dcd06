package com.welsavio.fmpmobile_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welsavio.fmpmobile_android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8011;
  public static final String VERSION_NAME = "8.0.11";
}
