package com.meldavex.rx.nio.localhost;

import java.net.InetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the local address based on the address of an existing local connection.
 */
class LocalAddressResolver implements Resolver {
    private final static LocalAddressResolver instance = new LocalAddressResolver();

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static LocalAddressResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private LocalAddressResolver() {
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        // Only a concrete client-side address counts. Loopback and wildcard addresses do not
        // identify an external interface, so null hands the choice to the next resolver.
        if (localAddress != null) {
            if (!localAddress.isLoopbackAddress() && !localAddress.isAnyLocalAddress()) {
                return localAddress;
            }
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "LocalAddressResolver";
    }
}
