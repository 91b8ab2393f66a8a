package cn.org.bjca.wcert.ywq;

/**
 * Automatically generated file. DO NOT MODIFY
 */

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.org.bjca.wcert.ywq";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 240411319;
  public static final String VERSION_NAME = "6.5.4";
}
