/*
 * Opens a font server connection in blocking mode and runs the open-connection handshake on the
 * calling thread. Only after that does it make the socket non-blocking and wrap it in a
 * FontServerChannel. connect(address) creates and tunes the socket and maps each connection
 * failure to a specific error. writeOpenConnectionRequest then sends the handshake with no auth
 * data, and readOpenConnectionReply loops until a full reply has been parsed. The channel is built
 * on the NIO channel's executor, and its buffers use the byte order announced to the server.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.OpenConnectionRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.OpenConnectionResponseEnvelope;
import com.meldavex.rx.fsprotocol.raw.ProtocolStatus;
import com.meldavex.rx.fsprotocol.raw.RawOpenConnectionResponse;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawAUTH;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.HostCommunicationFailureError;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.ClientSocketCreationError;
import com.meldavex.rx.messages.nio.HostConnectionRefusedError;
import com.meldavex.rx.messages.nio.NoRouteToHostError;
import com.meldavex.rx.messages.nio.SocketConfigurationError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.messages.session.ServerCommunicationError;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.tcp.TcpChannelFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.RXFuture;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class FontServerChannelFactory {

    /**
     * Socket buffer sizes in bytes, applied in connect(address) before the connection is made.
     */
    public static final int SEND_BUFFER_SIZE = 50000;
    public static final int RECEIVE_BUFFER_SIZE = 100000;

    /**
     * The factory has no instance fields, so this one shared instance serves every connection.
     */
    @NotNull
    private static final FontServerChannelFactory instance = new FontServerChannelFactory();

    /*============================================================================================================================
    | Static Methods
    \---------------------------------------------------------------------------------------------------------------------------*/
    @NotNull
    public static FontServerChannelFactory getInstance() {
        return instance;
    }

    /*============================================================================================================================
    | Construction
    \---------------------------------------------------------------------------------------------------------------------------*/
    private FontServerChannelFactory() {
    }


    /**
     * Connect to an X Font Server. The specified byte order is communicated to the server in the open connection request
     * message and used for the channel's buffers.
     * @param executor The executor that the font server channel will run in.
     * @param address The internet address of the X Font Server to connect to.
     * @param byteOrder The byte order to use.
     * @return The connected FontServerChannel.
     * @throws RXException If there was a failure connecting to the X Font Server.
     */
    public FontServerChannel connect(NioExecutor executor, InetSocketAddress address, ByteOrder byteOrder) throws RXException {
        // Declared outside the try so that the catch can close whatever socket was opened; if
        // connect(address) fails, this stays null because that method closes its own socket.
        SocketChannel socketChannel = null;
        Logger logger = LogManager.getLogger();
        try {
            socketChannel = connect(address);
            // No authorization protocols are offered; the handshake carries an empty RawAUTH
            // array.
            RawAUTH[] authData = new RawAUTH[0];
            writeOpenConnectionRequest(socketChannel, byteOrder, authData);
            RawOpenConnectionResponse reply = readOpenConnectionReply(socketChannel, byteOrder, logger);

            // The status is compared with the ordinal of SUCCESS, so this check relies on the
            // declaration order of ProtocolStatus matching the wire value.
            if (reply.status != ProtocolStatus.SUCCESS.ordinal()) {
                // TODO: retrieve error details from the reply in order to get a meaningful error
                throw new RXException(new RXInternalError());
            }

            try {
                // The handshake used blocking I/O; the socket must be switched to non-blocking
                // before TcpChannelFactory wraps it for the NIO layer.
                socketChannel.configureBlocking(false);
            } catch (IOException e) {
                throw new RXException(new SocketConfigurationError(), e);
            }

            // New channel buffers are set to the byte order announced in the handshake, separate
            // from the handshake's own temporary buffers.
            final XInputBuffer input = new XInputBuffer();
            input.order(byteOrder);
            final XOutputBuffer output = new XOutputBuffer();
            output.order(byteOrder);

            final NioChannel nioChannel = TcpChannelFactory.getInstance().create(executor, socketChannel);

            // The channel is constructed on the NIO channel's executor, and the caller blocks
            // until construction finishes.
            return RXFuture.submitAndWait(nioChannel.getExecutor(), new Callable<FontServerChannel>() {
                @Override
                public FontServerChannel call() throws Exception {
                    return new FontServerChannel(nioChannel, input, output, logger);
                }
            });
        } catch (RXException e) {
            // An RXException from the handshake or from socket configuration closes the socket
            // before it propagates.
            Closer.close(socketChannel);
            throw e;
        }
    }

    /*============================================================================================================================
    | Private | Instance Methods
    \---------------------------------------------------------------------------------------------------------------------------*/
    private SocketChannel connect(InetSocketAddress address) throws RXException {
        // Works in two phases, each with its own error mapping: open and configure the socket,
        // then make a blocking connect; every failure closes the socket before an RXException is
        // thrown.
        SocketChannel channel = null;
        try {
            // Prepare to connect to X Font Server
            channel = SocketChannel.open();
            // SocketException, which these option setters throw, maps to a configuration error;
            // any other IOException, such as one from open(), maps to a creation error.
            channel.socket().setSendBufferSize(SEND_BUFFER_SIZE);
            channel.socket().setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
            // Disables Nagle's algorithm so that small requests go out at once instead of being
            // held back for coalescing.
            channel.socket().setTcpNoDelay(true);
        } catch (SocketException e) {
            Closer.close(channel);
            throw new RXException(new SocketConfigurationError(), e);
        } catch (IOException e) {
            Closer.close(channel);
            throw new RXException(new ClientSocketCreationError(), e);
        }
        try {
            // The socket is still blocking, so this returns only once the connection is made or
            // has failed; the catches go from the most specific exception to plain IOException.
            channel.connect(address);
        } catch (UnknownHostException e) {
            Closer.close(channel);
            throw new RXException(new UnknownHostError(address.getHostName()), e);
        } catch (NoRouteToHostException e) {
            Closer.close(channel);
            throw new RXException(new NoRouteToHostError(address.getHostName()), e);
        } catch (ConnectException e) {
            // Host connection refused may indicate that there is no X Font Server running on the host.
            Closer.close(channel);
            throw new RXException(new HostConnectionRefusedError(address.getHostName(), "X Font Server"), e);
        } catch (IOException e) {
            // Any other network failure while connecting.
            Closer.close(channel);
            throw new RXException(new HostCommunicationFailureError(e.getMessage()), e);
        }
        return channel;
    }

    private void writeOpenConnectionRequest(SocketChannel channel, ByteOrder byteOrder, RawAUTH[] authData)
            throws RXException {
        // A buffer used only for the handshake, cleared in the finally block whether or not the
        // write succeeded.
        final XOutputBuffer output = new XOutputBuffer();
        output.order(byteOrder);
        try {
            OpenConnectionRequestEnvelope envelope = OpenConnectionRequestEnvelope.create(byteOrder, authData);
            envelope.writeBody(output);

            // A single write may send only part of the data, so get(channel) repeats until the
            // buffer is empty.
            while (! output.isEmpty()) {
                output.get(channel);
            }
        } catch (IOException e) {
            throw new RXException(new ConnectionLostError(), e);
        } finally {
            output.clear();
        }
    }

    private RawOpenConnectionResponse readOpenConnectionReply(SocketChannel channel, ByteOrder byteOrder, Logger logger)
            throws RXException {
        final XInputBuffer input = new XInputBuffer();
        input.order(byteOrder);
        try {
            OpenConnectionResponseEnvelope envelope = null;
            OpenConnectionResponseReader reader = new OpenConnectionResponseReader(input, logger);
            do {
                // A blocking read appends to the buffer; it returns the number of bytes read or -1
                // at end of stream, and a read of 0 simply loops again.
                int bytes = input.put(channel);
                if (bytes > 0) {
                    // Flip exposes the buffered bytes to the reader, and compact keeps any
                    // unparsed remainder for the next read; a reply split across reads leaves
                    // envelope null and the loop continues.
                    input.flip();
                    envelope = reader.read();
                    input.compact();
                } else if (bytes == -1) {
                    // End of stream before the reply was complete
                    throw new RXException(new ServerCommunicationError());
                }
            } while (envelope == null);
            return envelope.getResponse();
        } catch (IOException e) {
            throw new RXException(new ConnectionLostError(), e);
        } finally {
            // The handshake buffer is discarded whether parsing succeeded or failed.
            input.clear();
        }
    }
}
