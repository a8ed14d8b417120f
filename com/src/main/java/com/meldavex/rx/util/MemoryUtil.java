/*
 * Keeps one static byte array as a memory reserve that can be dropped so the garbage collector can
 * reclaim it; allocation and release are synchronized on the class.
 */
package com.meldavex.rx.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an emergency memory reserve that can be released on demand.
 */
public class MemoryUtil {
    public static final int RESERVE_MAX_MB = 20;

	private static final Logger logger = LogManager.getLogger();

    @Nullable private static byte[] emergencyMemory = null;

    public static synchronized void releaseEmergencyMemory() {
        emergencyMemory = null;
    }

    public static synchronized void allocateEmergencyMemory(int nMegaBytes) {
        if (nMegaBytes <=0) {
            emergencyMemory = null;
        } else {
            // Requests are capped at RESERVE_MAX_MB and shifted left 20 bits to turn megabytes
            // into bytes: 5 gives 5,242,880 bytes, and 50 is clamped to 20. A reserve already
            // large enough is kept unchanged.
            int nBytes = Math.min(nMegaBytes, RESERVE_MAX_MB) << 20;
            if (emergencyMemory == null) {
                attemptAllocate(nBytes);

            } else if (emergencyMemory.length < nBytes) {
                // The old array is dropped first so its memory can be reclaimed before the larger
                // one is allocated.
                releaseEmergencyMemory();
                attemptAllocate(nBytes);
            }
            if (emergencyMemory == null) {
                logger.warn("Unable to allocate memory reserve of {} MB", nMegaBytes);
            }
        }
    }

    private static void attemptAllocate(int nBytes) {
        try {
            emergencyMemory = new byte[nBytes];
        } catch (OutOfMemoryError ignore) {
            emergencyMemory = null;
        }
    }

    private MemoryUtil() {
	}
}
