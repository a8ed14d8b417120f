package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.util.SystemProperties;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class XClientSocketConfigurator implements ServerSocketConfigurator {
    /**
     * Read once at class initialization; later changes to the properties are not seen.
     */
    public static final int SEND_BUFFER_SIZE = SystemProperties.XClientSendBuffer.getInteger();
    public static final int RECEIVE_BUFFER_SIZE = SystemProperties.XClientReceiveBuffer.getInteger();

    private static final XClientSocketConfigurator instance = new XClientSocketConfigurator();

    public static XClientSocketConfigurator getInstance() {
        return instance;
    }

    private XClientSocketConfigurator() { }

    /**
     * {@inheritDoc}
     * <p>
     * This method disables Nagle's algorithm and sets the {@link #SEND_BUFFER_SIZE send buffer size} and the
     * {@link #RECEIVE_BUFFER_SIZE receive buffer size} to be used.
     */
    @Override
    public void configure(final Socket socket) throws SocketException {
        // Nagle's algorithm is disabled so that small X11 requests and replies are not held back
        // waiting to be coalesced.
        socket.setTcpNoDelay(true);
        socket.setSendBufferSize(SEND_BUFFER_SIZE);
        socket.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method sets the {@link #RECEIVE_BUFFER_SIZE initial receive buffer size} to be used.
     */
    @Override
    public void configure(final ServerSocket socket) throws SocketException {
        // Only the receive buffer is set here. Accepted sockets get both buffer sizes in
        // configure(Socket).
        socket.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
    }
}
