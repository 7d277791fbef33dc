package com.app.stealthmail;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.stealthmail.client";
    public static final String BUILD_TYPE = "release";
    public static final String DISABLE_SCREENSHOTS = "true";
    public static final String SIMPLE_VERSION = "true";
    public static final int VERSION_CODE = 1500304;
    public static final String VERSION_NAME = "1.5.3.4";
}
