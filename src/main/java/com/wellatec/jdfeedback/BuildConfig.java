package com.wellatec.jdfeedback;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.wellatec.jdfeedback";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "0.0.0";
  public static final String PRIVACY_URL = "http://www.vendor.example/legal";
  public static final String BUILD_DATE = "12-21-2021 16:02";
}
