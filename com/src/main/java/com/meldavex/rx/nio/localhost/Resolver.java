package com.meldavex.rx.nio.localhost;

import java.net.InetAddress;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves local addresses. This interface can be used to implement
 * different strategies for reliability.
 */
/* package */ interface Resolver {
    /**
     * Resolves the local address for the given local server and remote address
     *
     * @param localServerAddress Address of the local server
     * @param localClientAddress Address of the local client, may be null
     * @param remoteAddress Address of the remote peer
     * @return Resolved local address, or null if unable to resolve
     */
    @Nullable
    InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localClientAddress, @Nullable InetAddress remoteAddress);
}
