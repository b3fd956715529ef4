package com.gardera.daxin.other;

/**
 * Fixed build values; because isDebug returns false, CrashHandler never opens CrashActivity.
 */
public final class AppConfig  {

    public static String getBuglyId() {
        return "YOUR_BUGLY_APP_ID";
    }

    /**
     * The back end's address; the system property "daxin.hostUrl" points runs on a test machine at
     * its local server instead.
     */
    public static String getHostUrl() {
        return System.getProperty("daxin.hostUrl", "https://api.host.example/v1/");
    }

    public static String getBuildType() {
        return "release";
    }

    public static String getVersionName() {
        return "1.0.1";
    }

    public static String getPackageName() {
        return "com.gardera.daxin";
    }

    public static int getVersionCode() {
        return 6;
    }

    public static boolean isDebug() {
        return false;
    }

    public static boolean isLogEnable() {
        return false;
    }
}
