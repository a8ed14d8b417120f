package com.meldavex.rx.nio.localhost;

import com.meldavex.rx.jni.rxnative.RxNative;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Uses native code in RxNative to resolve the local address for a given remote address
 */
public class NativeResolver implements Resolver {
    private final static Logger logger = LogManager.getLogger();

    private final static NativeResolver instance = new NativeResolver();

    /**
     * Local host string
     */
    private static final String LOCALHOST = "localhost";

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static NativeResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private NativeResolver() {
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        InetAddress result = null;

        if (!isRequestingLoopbackAddress(localServerAddress, remoteAddress)) {
            // With no remote address, the native lookup is asked about "localhost" instead.
            String addrStr = remoteAddress != null ? remoteAddress.getHostAddress() : LOCALHOST;
            String interfaceAddress = getBestInterfaceAddress(addrStr);
            if (interfaceAddress != null) {
                // The native result is a string; it is turned into an InetAddress only if some
                // local interface carries exactly that address.
                result = getInetAddressForInterface(addrStr, interfaceAddress);
            }
        }

        return result;
    }

    /**
     * Determines if this resolver is being asked to resolve the loopback address.  This can be determined from the server address
     * and the remote address.
     *
     * @param localServerAddress Local server address
     * @param remoteAddress Remote address
     * @return True if the loopback address should be resolved
     */
    private boolean isRequestingLoopbackAddress(@Nullable InetAddress localServerAddress, @Nullable InetAddress remoteAddress) {
        // A server address without a remote address is taken as a loopback request and skipped,
        // leaving it to LocalServerAddressResolver.
        boolean isLoopback = localServerAddress != null && remoteAddress == null;

        if (isLoopback) {
            logger.debug("Skipping resolve of {}", localServerAddress);
        }

        return isLoopback;
    }

    /**
     * Resolves the best local interface address for the given address using the native library,
     * if it is loaded.
     *
     * @param addrStr the remote address string to find a local interface address for
     * @return the address string for the best local interface found.
     */
    @Nullable
    private String getBestInterfaceAddress(String addrStr) {
        String result = null;

        logger.debug("Looking for best local interface address for {}...", addrStr);

        try {
            // The native method is called only when the library is loaded. A missing native symbol
            // still surfaces as UnsatisfiedLinkError, which is logged and treated as no result.
            if (RxNative.isLoaded()) {
                result = RxNative.getBestInterfaceAddress(addrStr);
            }
        } catch (UnsatisfiedLinkError e) {
            logger.error("Failed to call native method", e);
        }


        if (result == null) {
            logger.debug("Failed to resolve any addresses");
        }

        return result;
    }

    /**
     * Obtains the InetAddress for a local interface that corresponds to the specified interface address
     *
     * @param addrStr string for remote system being tested (just for debugging)
     * @param interfaceAddress address string of interface to search for
     * @return the InetAddress or null if not found
     */
    @Nullable
    private InetAddress getInetAddressForInterface(String addrStr, String interfaceAddress) {
        try {
            for (NetworkInterface anInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (Enumeration<InetAddress> addresses = anInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress anAddress = addresses.nextElement();
                    // Matching is by text from getHostAddress, so the native string must use the
                    // same textual form for the addresses to match; otherwise the result is null.
                    if (anAddress.getHostAddress().equals(interfaceAddress)) {
                        logger.debug("Found interface {} with address {}", anInterface.getDisplayName(), anAddress);
                        return anAddress;
                    }
                }
            }
        } catch (SocketException e) {
            // An enumeration failure is logged and falls through to a null result.
            logger.warn("NetworkInterface.getNetworkInterfaces() failed with exception", e);
        }

        logger.debug("Failed to find local interface address for {}", addrStr);
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "NativeResolver";
    }
}
