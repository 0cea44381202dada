package com.calmenex.baolongreader;

/**
 * Launch state shared by MainApp, the activities and DeviceinfoPlugin.
 */
public class Constants {
    // Set by EmptyActivity for a launch that came from a push notification.
    public static boolean isPush;
    // The key of the push that launched the app.
    public static String pushLink;
    // True when this process started before "isFirst" was written false, i.e. a fresh install.
    public static boolean isNew;
    // While true, MainActivity turns the volume keys into page keys.
    public static boolean isListen;
}
