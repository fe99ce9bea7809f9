package com.MelveRia.SevenYearsCH;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.MelveRia.SevenYearsCH";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "channel_pujia8";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.5.1";
}
