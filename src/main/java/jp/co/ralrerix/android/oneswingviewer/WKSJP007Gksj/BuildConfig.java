package jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
