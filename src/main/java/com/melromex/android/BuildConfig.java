package com.melromex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ba.app.num.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.5";
  public static final String HOST = "http://www.newsportal.example/";
  public static final boolean CRASHLYTICS_LOG = true;
  public static final boolean LOGCAT_LOG = false;
}
