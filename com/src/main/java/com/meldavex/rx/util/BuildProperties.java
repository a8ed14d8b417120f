/*
 * Exposes build version data from a resource bundle. The major, minor and build numbers are held
 * in static finals, while the service pack and build date are looked up in the bundle on each
 * call. A missing or non-numeric number makes class initialization fail, so the first use of the
 * class throws ExceptionInInitializerError.
 */
package com.meldavex.rx.util;

import java.util.ResourceBundle;

/**
 * Reads version data from the com.meldavex.rx.Build resource bundle. The three numeric parts are
 * parsed once, when the class loads.
 */
public class BuildProperties {
    static public final String BUILD_PROPERTIES_FILE = "com.meldavex.rx.Build";

    static public final String MAJOR_VERSION_PROPERTY = "MajorVersion";
    static public final String MINOR_VERSION_PROPERTY = "MinorVersion";
    static public final String BUILD_NUMBER_PROPERTY = "BuildNumber";
    static public final String BUILD_DATE_PROPERTY = "BuildDate";
    static public final String SERVICE_PACK_PROPERTY = "ServicePack";

    /**
     * Static initializers run in textual order; the key constants above are compile-time
     * constants, so they are already set when these calls run.
     */
    private static final int majorVersion = getNumeric(MAJOR_VERSION_PROPERTY);
    private static final int minorVersion = getNumeric(MINOR_VERSION_PROPERTY);
    private static final int buildNumber = getNumeric(BUILD_NUMBER_PROPERTY);

    public static String getVersion() {
        // For example, major 5, minor 1 and build 302 give "5.1.302".
        return getProductMajorVersion() + "." + getProductMinorVersion() + "." + getBuildNumber();
    }

    public static synchronized int getBuildNumber() {
        return buildNumber;
    }

    public static synchronized int getProductMajorVersion() {
        return majorVersion;
    }

    public static synchronized int getProductMinorVersion() {
        return minorVersion;
    }

    public static synchronized String getServicePack() {
        return getString(SERVICE_PACK_PROPERTY);
    }

    public static String getBuildDate() {
        return getString(BUILD_DATE_PROPERTY);
    }

    private static String getString(String property) {
        // ResourceBundle.getBundle caches loaded bundles by default. getString throws
        // MissingResourceException for an absent key, and getNumeric does not catch that.
        final ResourceBundle bundle = ResourceBundle.getBundle(BUILD_PROPERTIES_FILE);
        return bundle.getString(property);
    }

    private static int getNumeric(String property) {
        String valueString = getString(property);
        try {
            // A value that is not a decimal integer throws NumberFormatException. It is rethrown
            // as IllegalArgumentException naming the property, with the cause kept.
            return Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            StringBuilder builder = new StringBuilder(property);
            builder.append(" property is not set in Build.properties");
            // In development mode the message also names the build step that fills the properties
            // file.
            if (SystemProperties.Development.isTrue()) {
                builder.append("; check that ant target 'idea-after-compilation' is marked as (context menu) > Execute On > After Compilation");
            }
            throw new IllegalArgumentException(builder.toString(), e);
        }
    }

    private BuildProperties() { }
}
