/*
 * Logs the milliseconds elapsed since a start time to the "Timing" logger at debug level. The
 * debug check is made once in the constructor, so later level changes do not affect an existing
 * instance.
 */
package com.meldavex.rx.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides a simple way to log timing info using Log4J.
 */
public class TimingLogger {
    public static final Logger timingLogger = LogManager.getLogger("Timing");

    private final String sectionName;
    private final boolean isLogging;
    private final long startTime;

    public TimingLogger(String sectionName) {
        this(sectionName, System.nanoTime());
    }

    public TimingLogger(String sectionName, long startTime) {
        this.sectionName = sectionName;
        this.startTime = startTime;
        isLogging = timingLogger.isDebugEnabled();
    }

    public void log(String label) {
        if (isLogging) {
            String msg = String.format("[%s] Elapsed time to %s = %d ms", sectionName, label,
                    (System.nanoTime() - startTime) / 1000000);
            timingLogger.debug(msg);
        }
    }

}
