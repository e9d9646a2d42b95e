package com.telravio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telravio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 280;
  public static final String VERSION_NAME = "2.8.0";
  public static final String LOVECOACH_BASE_URL = "https://api.example:443/v2/prod-api/";
  public static final String PUSH_BASE_URL = "https://api.example:443/v2/prod-api/";
  public static final boolean PUSH_VIA_GATEWAY = true;
  public static final boolean USE_LOVECOACH_CLOUD = true;
}
