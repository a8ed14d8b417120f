package com.meldavex.rx.launcher;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This provides a function to dump heap to a file for inspection at a later time.
 *
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class HeapDumper {

    private HeapDumper() {
        // Class consists of only static methods
    }

    // This is the name of the HotSpot Diagnostic MBean
    private final static String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";

    protected static Logger logger = LogManager.getLogger();

    /**
     * This method is intended to be called from an exception handler for an out of memory error.
     * This method can also be called directly.
     *
     * @param fileName the name of the file to create and write the heap contents.
     */
    public static void dumpHeap(final String fileName) {
        try {
            // The platform dump fails if the target file exists. The delete result is ignored, so
            // a failed delete surfaces as a logged dump error.
            cleanupExistingFile(fileName); //file shouldn't be there already, but just in case.
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            HotSpotDiagnosticMXBean bean = ManagementFactory.newPlatformMXBeanProxy(server, HOTSPOT_BEAN_NAME, HotSpotDiagnosticMXBean.class);
            // true dumps only live objects, which triggers a full garbage collection first.
            bean.dumpHeap(fileName, true);
            logger.info("Heap dump written to file: {}", fileName);
        } catch (Throwable throwable) {
            // Catches Throwable because this is expected to run after an OutOfMemoryError.
            logger.error("Unable to dump heap memory", throwable);
        }
    }

//------------------------------------------------------------------------------

    private static void cleanupExistingFile(String fileName) {
        File proposedFile = new File(fileName);
        if (proposedFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            proposedFile.delete();
        }
    }

}
