package ai.peltaria.sdk;

/**
 * Build-time constants for the SDK.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "ai.peltaria.sdk";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
