package com.ixnonia.android.transmap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnonia.android.transmap";
  public static final String BUILD_TYPE = "releaseStore";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.7.6";
  // Fields from the variant
  public static final String MARKER_AUTHORITY = "com.ixnonia.android.rider.transmap.provider.MarkerProvider";
}
