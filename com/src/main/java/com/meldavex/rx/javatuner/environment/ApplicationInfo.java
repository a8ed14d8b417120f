package com.meldavex.rx.javatuner.environment;

/**
 * Pairs an installed application with the location of its ALP file. Both are fixed at
 * construction.
 */
public class ApplicationInfo {
    /**
     * The enum describing the application
     */
    public final InstalledApplication installedApplication;
    /**
     * The location of the ALP file describing the application
     */
    public final String applicationALP;

    public ApplicationInfo(InstalledApplication installedApplication, String applicationALP) {
        this.installedApplication = installedApplication;
        this.applicationALP = applicationALP;
    }
}
