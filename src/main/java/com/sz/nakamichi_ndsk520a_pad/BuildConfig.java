package com.sz.nakamichi_ndsk520a_pad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sz.nakamichi_ndsk520a_pad";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 921;
  public static final String VERSION_NAME = "1.0117";
}
