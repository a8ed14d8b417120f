package com.meldavex.rx.nio.localhost;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.util.LogUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Leverages a stateless protocol to obtain the local address
 */
class DatagramSocketResolver implements Resolver {
    private final static Logger logger = LogManager.getLogger();

    private final static DatagramSocketResolver instance = new DatagramSocketResolver();

    /**
     * Non-loopback address used as the target when no remote address is given
     */
    private static final String IPV4_INTERNET_ADDRESS = "192.0.0.1";

    /**
     * Gets the singleton instance of this resolver
     *
     * @return Singleton instance
     */
    public static DatagramSocketResolver getInstance() {
        return instance;
    }

    /**
     * Private constructor for the singleton instance
     */
    private DatagramSocketResolver() {
    }

    /** {@inheritDoc} */
    @Override
    public InetAddress resolve(@Nullable InetAddress localServerAddress, @Nullable InetAddress localAddress, @Nullable InetAddress remoteAddress) {
        try {
            // When no remote address is given, a fixed non-loopback target stands in for it, so
            // the OS picks the interface it would use for outbound traffic rather than loopback.
            if (remoteAddress == null) {
                // We don't want to use this strategy for the loopback address,
                // so assume a public IP address and use that. That has the side
                // effect of causing the DatagramSocket to open, but in a stateless
                // way that will not cause interference with anything else
                return resolve(InetAddress.getByName(IPV4_INTERNET_ADDRESS));
            } else {
                return resolve(remoteAddress);
            }
        } catch (UnknownHostException | SocketException e) {
            // Failures are logged and swallowed; returning null lets LocalHost move on to the next
            // resolver in its list.
            LogUtil.debug(logger, "Unable to obtain address for localhost using datagram socket: ", Level.TRACE, e);
        }

        return null;
    }

    /**
     * Attempts to resolve the local address based on the platform configuration and the
     * given target address
     *
     * @param targetAddress Target remote address
     * @return Local address
     * @throws SocketException if the socket cannot be opened or connected
     */
    public InetAddress resolve(InetAddress targetAddress) throws SocketException {
        DatagramSocket socket = null;

        try {
            // Binds to an ephemeral port on the wildcard address; connect below sets up the route
            // without sending any packet.
            socket = new DatagramSocket();

            // Connecting via UDP is stateless - the DatagramSocket API just gives us the local address
            // the OS would use to route packets to the target. The domain name service port is used as the target port.
            socket.connect(targetAddress, 53);

            InetAddress localAddress = socket.getLocalAddress();
            if (!localAddress.isAnyLocalAddress()) {
                // Success!
                return localAddress;
            } else {
                logger.debug("Unable to obtain address for localhost using datagram socket: local address is {}", localAddress.getHostAddress());
            }
        } finally {
            // Runs on every exit path, including a SocketException from connect; socket is still
            // null here if the constructor itself threw.
            NioCloser.close(socket);
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "DatagramSocketResolver";
    }
}
