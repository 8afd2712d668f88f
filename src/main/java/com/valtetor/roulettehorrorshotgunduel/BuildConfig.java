package com.valtetor.roulettehorrorshotgunduel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valtetor.roulettehorrorshotgunduel";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 121;
    public static final String VERSION_NAME = "1.12.1";
}
