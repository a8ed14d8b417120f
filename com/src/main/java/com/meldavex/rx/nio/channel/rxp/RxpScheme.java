/*
 * Turns rxp and rxps addresses into virtual channel addresses and hands them to
 * CreateVirtualChannel to connect or to CreateVirtualServer to listen. Each instance holds a fixed
 * scheme name, a server socket configurator and a channel decorator factory. Both operations
 * reject an address whose scheme differs from the instance's, and both read the virtual port from
 * the address path with getVirtualPort.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.DefaultSocketConfigurator;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.NioScheme;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.tcp.PlainChannelDecoratorFactory;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link NioScheme} implementation which supports creation of "virtual" {@link NioChannel} connections over a single "real" {@link NioChannel} connection.
 *
 */
public final class RxpScheme implements NioScheme {
    
    public static String getSchemeName(boolean secure) {
        return (secure) ? RXPS_SCHEME : RXP_SCHEME;
    }
    
    public static boolean isScheme(String scheme) {
        // The comparison is case-sensitive, so only the exact lowercase names match. A null scheme
        // throws NullPointerException.
        return scheme.equals(RXP_SCHEME) || scheme.equals(RXPS_SCHEME);
    }
    
    public static RxpScheme getInstance() {
        // Both variants without a factory always use the rxp scheme and the plain decorator, so
        // they never yield an rxps instance.
        return new RxpScheme(RXP_SCHEME, DefaultSocketConfigurator.getInstance(), PlainChannelDecoratorFactory.getInstance());
    }
    
    public static RxpScheme getInstance(ServerSocketConfigurator socketConfigurator) {
        return new RxpScheme(RXP_SCHEME, socketConfigurator, PlainChannelDecoratorFactory.getInstance());
    }
    
    /**
     * Yields the rxps scheme when channelDecoratorFactory is secure, otherwise rxp. The secure flag of created addresses still comes from
     * channelDecoratorFactory.isSecure().
     */
    public static RxpScheme getInstance(ServerSocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory) {
        return new RxpScheme(getSchemeName(channelDecoratorFactory.isSecure()), socketConfigurator, channelDecoratorFactory);
    }
    
    @NotNull
    public static final String RXP_SCHEME = "rxp";
    public static final String RXPS_SCHEME = "rxps";
    /**
     * Upper bound for the real TCP port, checked only in connect().
     */
    private static final int MAX_PORT = 65535;
    private static final Logger logger = LogManager.getLogger();
    
    private final String scheme;
    private final ServerSocketConfigurator socketConfigurator;
    private final NioChannelDecoratorFactory channelDecoratorFactory;
    
    
    private RxpScheme(String scheme, ServerSocketConfigurator socketConfigurator, NioChannelDecoratorFactory channelDecoratorFactory) {
        this.scheme = scheme;
        this.socketConfigurator = socketConfigurator;
        this.channelDecoratorFactory = channelDecoratorFactory;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public NioChannelFuture<NioChannel> connect(NioExecutor executor, NioAddress address) throws MalformedAddressException, UnknownHostException {
        // The scheme must equal this instance's exactly, so an rxp instance rejects rxps addresses
        // and vice versa.
        if (!address.getScheme().equals(scheme)) throw new MalformedAddressException("Invalid scheme: " + address.getScheme());
        // Only connect requires a real port from 1 to 65535. listen accepts any port, including 0,
        // which CreateVirtualServer treats as a request for a new interface on a system-chosen
        // port.
        if (address.getPort() < 1 || address.getPort() > MAX_PORT) throw new MalformedAddressException("Invalid port: " + address.getPort());
        
        InetSocketAddress socketAddress = address.getInetSocketAddress();
        int virtualPort = getVirtualPort(address);
        VirtualChannelAddress virtualChannelAddress = VirtualChannelAddress.getInstance(channelDecoratorFactory.isSecure(), socketAddress, virtualPort, address.getParameters());
        return CreateVirtualChannel.submit(executor, virtualChannelAddress, socketConfigurator, channelDecoratorFactory, logger);
    }

    @Override
    public NioChannelFuture<NioServerChannel> listen(NioExecutor executor, NioAddress address) throws MalformedAddressException, UnknownHostException {
        if (!address.getScheme().equals(scheme)) throw new MalformedAddressException("Invalid scheme: " + address.getScheme());
        
        InetSocketAddress socketAddress = address.getInetSocketAddress();
        
        int virtualPort = getVirtualPort(address);
        
        VirtualChannelAddress virtualChannelAddress = VirtualChannelAddress.getInstance(channelDecoratorFactory.isSecure(), socketAddress, virtualPort, address.getParameters());
        return CreateVirtualServer.submit(executor, virtualChannelAddress, socketConfigurator, channelDecoratorFactory, logger);
    }
    
    /**
     * Reads the virtual port from the path: null, empty or a lone slash give 0, one leading slash
     * is dropped, and the rest must parse as an int. For example, "/42" and "42" give 42, "/"
     * gives 0, and "/x" or "//42" raise MalformedAddressException quoting the original path.
     */
    static int getVirtualPort(NioAddress address) throws MalformedAddressException {
        String path = address.getPath();
        try {
            if (path == null || path.length() == 0) {
                return 0;
            } else if (path.charAt(0) == '/') {
                path = path.substring(1);
            }
            
            if (path.length() == 0) {
                return 0;
            } else {
                // Integer.parseInt accepts a leading sign but rejects spaces and any other
                // non-digit.
                return Integer.parseInt(path);
            }
        } catch (NumberFormatException e) {
            throw new MalformedAddressException("Invalid virtual port: " + address.getPath(), e);
        }
    }
}
