/*
 * Builds a local loopback socket whose traffic is relayed to a remote RWeb proxy server. connect
 * opens a blocking connection to the server, binds an ephemeral loopback listener, connects to it
 * and accepts the peer, and may write a token into the local client end. It then wraps the
 * accepted socket and the server socket as non-blocking channels on a shared proxy executor,
 * decorates the server side (SSL when built with an SSLContext), and joins them with a
 * BidirectionalConnector. The caller gets the local client socket and the connector, and the
 * executor reference is released when the connector closes.
 */
package com.meldavex.rx.proxy;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.ssl.SslFipsRestrictions;
import com.meldavex.rx.nio.channel.tcp.PlainChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.tcp.TcpChannelFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.RWebSocketResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * A factory for creating and forwarding connections that are connected to an RWeb server.
 */
public class RWebConnectionFactory {
    private static final Logger logger = LogManager.getLogger();

    private final NioChannelDecoratorFactory channelDecoratorFactory;
    /**
     * Null for the plain factory, in which case connect sends no token.
     */
    private final byte[] rwebToken;

    /**
     * Returns a RWebConnectionFactory configured for plain text 
     * communication with the RWeb server.
     * 
     * @return a RWebConnectionFactory 
     */
    @Nullable
    public static RWebConnectionFactory getInstance() {
        NioChannelDecoratorFactory channelDecoratorFactory = PlainChannelDecoratorFactory.getInstance();
        return new RWebConnectionFactory(channelDecoratorFactory, null);
    }

    /**
     * Returns a RWebConnectionFactory configured for secure SSL 
     * communication with the RWeb server.
     * 
     * @return a RWebConnectionFactory secured with the given parameters
     */
    public static RWebConnectionFactory getInstance(SSLContext sslContext, boolean fipsEnabled, byte[] token) {
        SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(sslContext);

        // Supported protocols are TLSv1 and TLSv1.2
        if (fipsEnabled) {
            //FIPS Mode, accept only TLSv1.2
            channelDecoratorFactory.setEnabledProtocols(new String[]{"TLSv1.2"});
        } else {
            //Accept TLSv1.2 and TLSv1
            channelDecoratorFactory.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1"});
        }

        //Get supported CipherSuites
        String[] supportedSuites = sslContext.getDefaultSSLParameters().getCipherSuites();
        //Default list is accept all
        if (fipsEnabled) {
            //Enable FIPS compliant cipherSuites
            supportedSuites = SslFipsRestrictions.getFipsCipherSuites(supportedSuites);
        }
        channelDecoratorFactory.setEnabledCipherSuites(supportedSuites);

        return new RWebConnectionFactory(channelDecoratorFactory, token);
    }

    private RWebConnectionFactory(NioChannelDecoratorFactory channelDecoratorFactory, byte[] rwebToken) {
        this.channelDecoratorFactory = channelDecoratorFactory;
        this.rwebToken = rwebToken;
    }
    
    /**
     * Create and then set up a proxy connection to an RWeb server.  NOTE: This 
     * method propagates exceptions up from any operation, such as resolving the 
     * address of the RWeb proxy server.
     * 
     * @param server    the RWeb server
     * @param port      the port of the RWeb server
     * @return an RWebSocketResult that contains information about the connection
     * @throws java.io.IOException if the connection cannot be set up
     */
    public RWebSocketResult connect(String server, int port) throws IOException {
        // The reference taken here must be released exactly once: in the finally block if no
        // connector was built, otherwise by ReleaseExecutorOnClose when the connector closes.
        NioExecutor executor = ProxyExecutorFactory.getInstance().getExecutor();

        // All handles start null so the catch block can close whichever ones were opened before a
        // failure.
        SocketChannel outboundRWebSideSocketChannel = null;
        ServerSocketChannel forwardedServerSocketChannel = null;
        SocketChannel outboundRWebSideForwardedPortSocketChannel = null;
        SocketChannel inboundSocketChannel = null;
        NioChannel inboundNioChannel = null;
        NioChannel outboundNioChannel = null;
        BidirectionalConnector connector = null;
        try {
            //Ensure loopback address
            InetAddress loopbackAddress = InetAddress.getByName("localhost");
            // A name that cannot be resolved leaves this address unresolved, and the open below
            // then fails with a runtime exception that the catch block handles.
            InetSocketAddress rwebSocketAddress = new InetSocketAddress(server, port);

            //Connect to remote socket, no Nio
            outboundRWebSideSocketChannel = SocketChannel.open(rwebSocketAddress);
            logger.debug("Created socket connection to RWeb Proxy Server {}:{}", server, port);

            //Open a port locally
            forwardedServerSocketChannel = ServerSocketChannel.open();
            // Port 0 makes the OS pick a free port, which is read back on the next line.
            forwardedServerSocketChannel.socket().bind(new InetSocketAddress(loopbackAddress, 0));
            int forwardedPort = forwardedServerSocketChannel.socket().getLocalPort();
            logger.info("Forwarding " + "localhost" + ":" + forwardedPort + " to RWeb proxy " + server + ":" + port);

            //Connect to forwarded port
            InetSocketAddress forwardedSocketAddress = new InetSocketAddress(loopbackAddress, forwardedPort);
            outboundRWebSideForwardedPortSocketChannel = SocketChannel.open(forwardedSocketAddress);
            // The blocking open above has already completed the connection, so this accept returns
            // the pending peer right away.
            inboundSocketChannel = forwardedServerSocketChannel.accept();
            logger.debug("Created socket connection to forwarded port {}:{}", loopbackAddress, forwardedPort);

            // then we send the token to the RWeb proxy-server
            if (rwebToken != null) {
                logger.debug("Sending RWeb Proxy Token to RWeb Proxy Server {}:{}", server, port);
                ByteBuffer out = ByteBuffer.wrap(rwebToken);
                // A single write may send only part of the buffer, so it loops until every token
                // byte is out. The token waits in the loopback socket and becomes the first data
                // relayed to the server once the connector starts reading.
                while (out.remaining() > 0) {
                    outboundRWebSideForwardedPortSocketChannel.write(out);
                }
            }

            // Only the two ends handed to the executor become non-blocking, and the client end
            // returned to the caller stays blocking.
            inboundSocketChannel.configureBlocking(false);
            outboundRWebSideSocketChannel.configureBlocking(false);
            //add wrappers for reading/writing channels
            inboundNioChannel = TcpChannelFactory.getInstance().create(executor, inboundSocketChannel);
            outboundNioChannel = TcpChannelFactory.getInstance().create(executor, outboundRWebSideSocketChannel);
            //This line adds the decorating layer (ssl when secure) to the outbound channel
            outboundNioChannel = channelDecoratorFactory.decorate(outboundNioChannel, true);
            //Align the connections so the app/rWeb can send data
            outboundNioChannel.handshake();//Forced handshake to start and confirm stream is setup correctly on both ends

            connector = new BidirectionalConnector(DirectByteBufferPool.getInstance(), inboundNioChannel, outboundNioChannel);
            logger.debug("Finished constructing connection to RWeb Proxy server {}:{}", server, port);
            return new RWebSocketResult(outboundRWebSideForwardedPortSocketChannel, connector);
        } catch (IOException | RuntimeException e) {
            // The decorated outbound channel is closed first, then the raw sockets, roughly in
            // reverse order of creation.
            NioCloser.close(outboundNioChannel);
            NioCloser.close(inboundNioChannel);
            NioCloser.close(inboundSocketChannel);
            NioCloser.close(outboundRWebSideForwardedPortSocketChannel);
            NioCloser.close(forwardedServerSocketChannel);
            NioCloser.close(outboundRWebSideSocketChannel);
            throw e;
        } finally {
            // The listener socket is needed only for the single accept, so it is closed on success
            // as well; on failure it is closed a second time here.
            NioCloser.close(forwardedServerSocketChannel);
            if (connector != null) {
                // The listener is registered before start so that it is already in place if the
                // connector closes while starting.
                connector.addListener(new ReleaseExecutorOnClose(executor));
                connector.start();
            } else {
                // No connector was built, so nothing else would release the reference taken at the
                // top of this method.
                ProxyExecutorFactory.getInstance().release(executor);
            }
        }
    }

    /**
     * Balances the getExecutor call in connect by releasing that executor when the connector
     * closes.
     */
    private static class ReleaseExecutorOnClose implements ConnectorListener {
        private final NioExecutor executor;

        private ReleaseExecutorOnClose(NioExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void closed() {
            ProxyExecutorFactory.getInstance().release(executor);
        }
    }
}
