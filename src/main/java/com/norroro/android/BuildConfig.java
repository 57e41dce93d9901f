package com.norroro.android;

public final class BuildConfig
{
  public static final String APPLICATION_ID = "com.goodsrv.android.norroro";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final Boolean IS_RELEASE = Boolean.valueOf(true);
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.3.0";
  
  public BuildConfig() {}
}
