package com.meldavex.rx.nio.localhost;

import java.net.InetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the local address based on the address of an existing local server.
 */
class LocalServerAddressResolver implements Resolver {
    private final static LocalServerAddressResolver instance = new LocalServerAddressResolver();

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static LocalServerAddressResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private LocalServerAddressResolver() {
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        if (localServerAddress != null) {
            // Unlike LocalAddressResolver, a loopback server address is returned as is. Only the
            // wildcard is rejected, since a server bound to all interfaces has no single address.
            if (!localServerAddress.isAnyLocalAddress()) {
                return localServerAddress;
            }
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "LocalServerAddressResolver";
    }
}
