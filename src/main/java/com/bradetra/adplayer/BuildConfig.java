package com.bradetra.adplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradetra.adplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jz";
  public static final int VERSION_CODE = 241;
  public static final String VERSION_NAME = "3.42";
}
