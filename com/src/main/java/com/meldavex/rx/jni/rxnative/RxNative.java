package com.meldavex.rx.jni.rxnative;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility for interacting with operating system specific features.
 */
public class RxNative {

    private static final Logger logger = LogManager.getLogger();

    public final static String LIBRARY_NAME = "rxnative";

    /**
     * Written once in the static initializer. If false, every native method below throws
     * UnsatisfiedLinkError when called.
     */
    private static final boolean loaded;

    static {

        boolean isLoaded = false;
        try {
            logger.debug("Loading {}", LIBRARY_NAME);
            System.loadLibrary(LIBRARY_NAME);

            isLoaded = true;
        }
        catch (UnsatisfiedLinkError e) {
            // The error is logged and not rethrown, so class initialization still succeeds and
            // callers can test isLoaded().
            logger.error("Problem loading " + System.mapLibraryName(LIBRARY_NAME), e);
        }

        loaded = isLoaded;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    private static boolean isWindowsPlatform() {

        // os.name holds values such as "Windows 10" or "Windows Server 2019". A substring test
        // covers all of them.
        return System.getProperty("os.name").contains("Windows");
    }

    /**
     * Determine users with access to service user resources.
     * On Windows:
     *    NT Service\rxs64 and Administrators
     *      the service user & admins
     * On other platforms:
     *    root
     * @return a string which identifies the users with access
     */
    public static String getServiceUsers() {

        // This text appears only in the permission log messages. The native set and check methods
        // decide who actually gets access.
        if (isWindowsPlatform()) {
            return "NT Service\\rxs64 and Administrators";
        }
        else {
            return "root";
        }
    }

    /**
     * Determine the user running the current process
     * @return a string with the detected user
     */
    public static String getCurrentUser() {

        // The account the JVM runs under, read from the user.name system property.
        return System.getProperty("user.name");
    }

    /**
     * The permission methods throw UnsatisfiedLinkError when the library is absent. The sensitive
     * factories catch it and log it.
     */
    public native static void setFilePermissionsToCurrentUser(String path) throws IOException, UnsatisfiedLinkError;

    public native static boolean areFilePermissionsSetToCurrentUser(String path) throws IOException, UnsatisfiedLinkError;

    public native static void setFilePermissionsToServiceUser(String path) throws IOException, UnsatisfiedLinkError;

    public native static boolean areFilePermissionsSetToServiceUser(String path) throws IOException, UnsatisfiedLinkError;

    public native static boolean isSHMAvailable();

    public native static long shmAttach(int segID, int requestedSize);

    public native static int shmDetach(long segmentBaseAddr);

    public native static long shmCtrl(int segID);

    public native static ByteBuffer shmGetBuf(long segmentBase, long startOffset, long numElems);

    public native static void shmPutBuf(byte[] dataBuff, int srcOffset, int dstOffset, int bytes, int x1, int y1, long dst, long numBytesToCopy);

    public native static String getBestInterfaceAddress(String hostName);

    // Invoke rxauth process
    public native static boolean invokeRxauth(String file, String mount, String domain);

    // Do not construct
    private RxNative() {
    }
}
