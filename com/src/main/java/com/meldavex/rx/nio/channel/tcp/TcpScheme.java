/*
 * Implements the tcp and tcps schemes, and each getInstance call builds a new scheme object
 * pairing a scheme name, a socket configurator and a decorator factory. connect and listen check
 * that the address scheme matches exactly and that the port is in range. They then turn the
 * address into an NioChannelAddress that keeps its path and parameters, and hand the work to
 * CreateTcpChannel or CreateTcpServerChannel with the stored configurator and decorator factory.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.channel.DefaultSocketConfigurator;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.NioScheme;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * The TCP scheme, which connects and listens with plain text or secure channels.
 * 
 */
public final class TcpScheme implements NioScheme {

    public static final @NotNull String TCP_SCHEME = "tcp";
    public static final String TCPS_SCHEME = "tcps";

    private static final int MAX_PORT = 65535;
    private static final Logger logger = LogManager.getLogger();

    /**
     * Plain tcp with the default socket configurator and the plain decorator factory; a new object
     * is returned on every call.
     */
    public static TcpScheme getInstance() {
        return new TcpScheme(
                TCP_SCHEME,
                DefaultSocketConfigurator.getInstance(),
                PlainChannelDecoratorFactory.getInstance());
    }

    public static TcpScheme getInstance(ServerSocketConfigurator socketConfigurator) {
        return new TcpScheme(
                TCP_SCHEME,
                socketConfigurator,
                PlainChannelDecoratorFactory.getInstance());
    }

    /**
     * The only variant named tcps; the supplied decorator factory does the wrapping of every
     * channel.
     */
    public static TcpScheme getInstance(ServerSocketConfigurator socketConfigurator, SecureChannelDecoratorFactory channelDecoratorFactory) {
        return new TcpScheme(
                TCPS_SCHEME,
                socketConfigurator,
                channelDecoratorFactory);
    }

    /**
     * Valid ports are 1 through 65535: 0 and 65536 both return true, 443 returns false.
     */
    public static boolean isInvalidTcpPort(int port) {
        return port < 1 || port > MAX_PORT;
    }

    private TcpScheme(String scheme, ServerSocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory) {
        this.scheme = scheme;
        this.socketConfigurator = socketConfigurator;
        this.channelDecoratorFactory = channelDecoratorFactory;
    }

    private final String scheme;
    private final ServerSocketConfigurator socketConfigurator;
    private final NioChannelDecoratorFactory channelDecoratorFactory;

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public NioChannelFuture<NioChannel> connect(NioExecutor executor, NioAddress address)
            throws MalformedAddressException, UnknownHostException {
        // equals is case-sensitive, so a tcp scheme object rejects both "tcps" and "TCP"
        // addresses.
        if (!address.getScheme().equals(scheme)) {
            throw new MalformedAddressException("Invalid scheme: " + address.getScheme());
        }
        if (isInvalidTcpPort(address.getPort())) {
            throw new MalformedAddressException("Invalid port: " + address.getPort());
        }

        InetSocketAddress socketAddress = address.getInetSocketAddress();
        NioChannelAddress channelAddress = NioChannelAddress.getInstance(
                address.getScheme(), socketAddress, address.getPath(), address.getParameters());

        // Returns the future from CreateTcpChannel.submit; no connection is made in this method
        // itself.
        return CreateTcpChannel.submit(executor, channelAddress, socketConfigurator, channelDecoratorFactory, logger);
    }

    @Override
    public NioChannelFuture<NioServerChannel> listen(NioExecutor executor, NioAddress address)
            throws MalformedAddressException, UnknownHostException {
        if (!address.getScheme().equals(scheme)) {
            throw new MalformedAddressException("Invalid scheme: " + scheme);
        }
        // Listening accepts any port from -1 to 65535, a wider range than isInvalidTcpPort allows
        // for connect, so 0 and -1 pass here.
        if (address.getPort() < -1 || address.getPort() > MAX_PORT) {
            throw new MalformedAddressException("Invalid listening port: " + address.getPort());
        }

        InetSocketAddress socketAddress = address.getInetSocketAddress();
        NioChannelAddress channelAddress = NioChannelAddress.getInstance(
                address.getScheme(), socketAddress, address.getPath(), address.getParameters());

        return CreateTcpServerChannel.submit(executor, channelAddress, socketConfigurator, channelDecoratorFactory, logger);
    }

}
