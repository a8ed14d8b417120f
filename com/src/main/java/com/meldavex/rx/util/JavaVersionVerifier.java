package com.meldavex.rx.util;

import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks if the version of Java we're running in is at least the version we shipped with, and, if not, log it.
 */
public class JavaVersionVerifier {
    protected Logger logger = LogManager.getLogger();

    /**
     * Only logs; it never stops startup, even when the running version is older.
     */
    public void verifyVersion() {
        // All we know how to do is log warnings if we're actually running in Oracle's JRE.
        if (isOracleJRE()) {
            JavaVersion shippingVersion = getShippingVersion();
            JavaVersion runningVersion = getRunningVersion();
            if (runningVersion.compareTo(shippingVersion) < 0) {
                logger.error("The Java Runtime Environment (JRE) version (" + runningVersion + ") is older than the minimum required (" + shippingVersion + ")");
            }

        }
    }

    public void verifyCompiler() {
        if (isClientCompiler()) {
            logger.warn("The Java Runtime Environment (JRE) is for a client environment, not a server environment; performance may suffer.");
        }
    }

    public boolean isClientCompiler() {
        // All we know how to do is log warnings if we're actually running in Oracle's JRE.
        return isOracleJRE() && !getJVMName().contains("Server");
    }

    protected String getJVMName() {
        String property = System.getProperty("java.vm.name");
        return property == null ? "" : property;
    }

    protected JavaVersion getRunningVersion() {
        return Platform.getJavaVersion();
    }

    /**
     * An unparsable shipping version falls back to JAVA_6, so the comparison still runs.
     */
    protected JavaVersion getShippingVersion() {
        String javaVersionString = getShippingVersionString();
        try {
            return JavaVersion.getInstance(javaVersionString);
        } catch (IllegalArgumentException e) {
            logger.error("Failed to read a valid JavaVersion value, scanning: " + javaVersionString);
            // Just use Java 6.
            return JavaVersion.JAVA_6;
        }
    }

    protected String getShippingVersionString() {
        // A missing bundle or key throws MissingResourceException, which is not caught here.
        ResourceBundle buildResourceBundle = ResourceBundle.getBundle("com.meldavex.rx.Product");
        return buildResourceBundle.getString("JavaFullVersion");
    }

    public boolean isOracleJRE() {
        // True on Windows or Linux, as Platform reports them; the JRE vendor is not checked.
        return com.meldavex.rx.util.Platform.isWindows() || com.meldavex.rx.util.Platform.isLinux();
    }
}
