package com.meldavex.rx.launcher;

/**
 * Constants shared with the launcher.
 */
public class LauncherConstants {

    /** Property name for the application launcher classpath. */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final String RXA_APP_CLASSPATH = "rxAppLauncher.classpath";

    /**
     * Holds constants only and is never instantiated.
     */
    private LauncherConstants() {
    }
}
