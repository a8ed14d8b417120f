/*
 * Loads a native library through System.loadLibrary, either handing the link error back to the
 * caller or logging it and reporting success as a boolean.
 */
package com.meldavex.rx.jni.awt;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads JNI libraries and logs any loading problems.
 */
public class JNILoader {
    private static final Logger logger = LogManager.getLogger();

    private JNILoader() {
    }

    public static boolean isLoadLibrary(String jniLibrary, Logger theirLogger) {
        UnsatisfiedLinkError e = loadLibrary(jniLibrary);
        if (e != null) {
            // A null caller logger falls back to this class's own logger, so a load failure is
            // always logged.
            Logger useLogger = (theirLogger != null) ? theirLogger : logger;
            useLogger.error("Problem loading native library", e);
        }
        return e == null;
    }

    public static UnsatisfiedLinkError loadLibrary(String jniLibrary) {
        UnsatisfiedLinkError result = null;
        try {
            System.loadLibrary(jniLibrary);
        } catch (UnsatisfiedLinkError e) {
            result = e;
        }
        return result;
    }
}
