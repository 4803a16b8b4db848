package com.tellafen.szq;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tellafen.szq";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 145;
  public static final String VERSION_NAME = "1.4.5.0";
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String UTSVersion = "43323046343030";
}
