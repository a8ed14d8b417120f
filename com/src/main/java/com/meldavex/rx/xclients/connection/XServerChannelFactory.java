/*
 * Opens a TCP connection to an X server display and runs the X connection setup handshake on a
 * blocking socket. It then returns an XServerChannel that wraps the same socket as a non-blocking
 * NIO channel. The handshake runs as a task submitted to the given NioExecutor, and the caller
 * waits on its result. The steps run in a fixed order: create and connect the socket, write the
 * setup request, read the setup reply, and only then switch to non-blocking mode. Each failure is
 * reported as an RXException carrying a specific error message, and the socket is closed when the
 * task sees an RXException.
 */
package com.meldavex.rx.xclients.connection;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.HostCommunicationFailureError;
import com.meldavex.rx.messages.client.XConnectionRefusedError;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.messages.nio.ClientSocketCreationError;
import com.meldavex.rx.messages.nio.HostConnectionRefusedError;
import com.meldavex.rx.messages.nio.NoRouteToHostError;
import com.meldavex.rx.messages.nio.SocketConfigurationError;
import com.meldavex.rx.messages.nio.UnknownHostError;
import com.meldavex.rx.messages.session.ServerCommunicationError;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.tcp.TcpChannelFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.nio.AbstractRequestWriter;
import com.meldavex.rx.session.nio.AbstractResponseReader;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.reply.RawConnectionSetupReply;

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
import org.jetbrains.annotations.Nullable;

/**
 * A factory for making connections to an X server.
 */
public final class XServerChannelFactory {
    /**
     * Requested socket buffer sizes in bytes, applied to the socket before it connects; the
     * operating system may adjust the actual sizes.
     */
    public static final int SEND_BUFFER_SIZE = 50000;
    public static final int RECEIVE_BUFFER_SIZE = 100000;

    /**
     * The singleton instance of this factory.
     */
    private static final XServerChannelFactory instance = new XServerChannelFactory();

    /**
     * Returns the singleton instance of this factory.
     *
     * @return the singleton instance of this factory
     */
    public static XServerChannelFactory getInstance() { return instance; }

    private XServerChannelFactory() {}

    /**
     * Blocks the calling thread until the handshake task submitted to the executor yields a
     * channel or fails; its result or failure comes back through RXFuture.getResult.
     */
    public XServerChannel connect(@NotNull final NioExecutor executor, final DisplayAddress address, final ByteOrder byteOrder,
            final byte[] authName, final byte[] authData) throws RXException {
        Callable<XServerChannel> connectCallable = new Callable<XServerChannel>() {
            @Override
            public XServerChannel call() throws RXException {
                // Starts as null so the catch block can close whatever socket was opened; it stays
                // null if the connect helper throws before returning.
                SocketChannel socketChannel = null;
                Logger logger = LogManager.getLogger();

                try {
                    socketChannel = connect(address.getInetSocketAddress());
                    writeConnectionSetupRequest(socketChannel, byteOrder, authName, authData);
                    RawConnectionSetupReply reply = readConnectionSetupReply(socketChannel, byteOrder, logger);

                    // A zero success byte means the server refused the connection, and its reason
                    // text is carried into the error.
                    if (reply.reply.success == 0) {
                        throw new RXException(new XConnectionRefusedError(address.toString(), reply.reply.reason));
                    }

                    try {
                        // The handshake needs blocking reads and writes, so the socket is switched
                        // to non-blocking only after a successful reply and before it goes to the
                        // NIO channel factory.
                        socketChannel.configureBlocking(false);
                    } catch (IOException e) {
                        throw new RXException(new SocketConfigurationError(), e);
                    }

                    // The session gets fresh buffers in the client's byte order; the buffers used
                    // during the handshake were already cleared.
                    XInputBuffer input = new XInputBuffer();
                    input.order(byteOrder);

                    XOutputBuffer output = new XOutputBuffer();
                    output.order(byteOrder);

                    NioChannel channel = TcpChannelFactory.getInstance().create(executor, socketChannel);
                    return new XServerChannel(channel, input, output, reply, logger);
                } catch (RXException e) {
                    // Closes the socket on a failed handshake or configuration and rethrows the
                    // original exception unchanged.
                    Closer.close(socketChannel);
                    throw e;
                }
            }
        };

        return RXFuture.getResult(executor.submit(connectCallable));
    }

    /**
     * SocketException is a subclass of IOException, so it must be caught first: a failed option
     * setting becomes a configuration error, and a failed open becomes a socket creation error.
     */
    private SocketChannel connect(InetSocketAddress address) throws RXException {
        SocketChannel channel;

        try {
            channel = SocketChannel.open();
            channel.socket().setSendBufferSize(SEND_BUFFER_SIZE);
            channel.socket().setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
            // Disables Nagle's algorithm so that small X requests are sent at once instead of
            // being held back to be combined.
            channel.socket().setTcpNoDelay(true);
        } catch (SocketException e) {
            throw new RXException(new SocketConfigurationError(), e);
        } catch (IOException e) {
            throw new RXException(new ClientSocketCreationError(), e);
        }

        // The catch clauses go from specific to general because all of these exceptions extend
        // IOException; a refused connection (ConnectException) is reported with the host name and
        // the service label "X".
        try {
            channel.connect(address);
        } catch (UnknownHostException e) {
            throw new RXException(new UnknownHostError(address.getHostName()), e);
        } catch (NoRouteToHostException e) {
            throw new RXException(new NoRouteToHostError(address.getHostName()), e);
        } catch (ConnectException e) {
            throw new RXException(new HostConnectionRefusedError(address.getHostName(), "X"), e);
        } catch (IOException e) {
            throw new RXException(new HostCommunicationFailureError(e.getMessage()), e);
        }

        return channel;
    }

    /**
     * Encodes the setup request into a private buffer and drains it onto the socket. A single
     * write may send only part of the bytes, so the loop repeats until the buffer is empty. The
     * finally block clears the buffer even when the write fails.
     */
    private void writeConnectionSetupRequest(SocketChannel channel, ByteOrder byteOrder, byte[] authName, byte[] authData)
            throws RXException {
        XOutputBuffer output = new XOutputBuffer();
        output.order(byteOrder);

        try {
            ConnectionSetupRequestEnvelope envelope =
                    ConnectionSetupRequestEnvelope.create(0, byteOrder, authName, authData);
            ConnectionSetupRequestWriter writer = new ConnectionSetupRequestWriter();
            writer.write(envelope, output);

            while (!output.isEmpty()) {
                output.get(channel);
            }
        } catch (IOException e) {
            throw new RXException(new ConnectionLostError(), e);
        } finally {
            output.clear();
        }
    }

    /**
     * Reads from the socket until the reader can assemble a complete setup reply. A count of -1
     * means the server closed the stream, and a count of 0 simply repeats the loop. Protocol
     * violations are reported as a server communication error.
     */
    private RawConnectionSetupReply readConnectionSetupReply(SocketChannel channel, ByteOrder byteOrder, Logger logger)
            throws RXException {
        XInputBuffer input = new XInputBuffer();
        input.order(byteOrder);

        try {
            ConnectionSetupReplyEnvelope envelope = null;
            ConnectionSetupReplyReader reader = new ConnectionSetupReplyReader(logger);

            do {
                int bytes = input.put(channel);

                if (bytes > 0) {
                    // Switches the buffer to read mode so the reader sees only the bytes received
                    // so far.
                    input.flip();
                    envelope = reader.read(input);
                    // Keeps any bytes the reader did not consume and returns the buffer to write
                    // mode, so the next read appends after them.
                    input.compact();
                } else if (bytes == -1) {
                    throw new RXException(new ServerCommunicationError());
                }
            } while (envelope == null);

            return envelope.getResponse();
        } catch (IOException e) {
            throw new RXException(new ConnectionLostError(), e);
        } catch (InvalidProtocolException e) {
            throw new RXException(new ServerCommunicationError(), e);
        } finally {
            input.clear();
        }
    }

    /**
     * Writes a {@link ConnectionSetupRequestEnvelope} into an {@link XOutputBuffer} for sending to the server.
     */
    private static final class ConnectionSetupRequestWriter extends AbstractRequestWriter {
        /**
         * Gives the base writer the extension map of the default request vector.
         */
        private ConnectionSetupRequestWriter() {
            super(XRequestVector.getDefault().getExtensionMap());
        }

        /**
         * Writes the header before the body, matching the wire layout of the setup request.
         */
        public void write(ConnectionSetupRequestEnvelope envelope, OutputBuffer<XByteBuffer> output) {
            writeConnectionSetupRequestHeader(envelope, output);
            envelope.writeBody(output);
        }
    }

    /**
     * Reads a {@link ConnectionSetupReplyEnvelope} from an {@link XInputBuffer}.
     */
    private static final class ConnectionSetupReplyReader extends AbstractResponseReader {
        /**
         * Holds -1 until a header has been parsed; after that it stores the header's result so
         * later calls skip straight to reading the body. For example, if the first call parses a
         * header but the body is incomplete, the next call reads only the body.
         */
        private int length = -1;

        private ConnectionSetupReplyReader(Logger logger) {
            super(-1, logger);
        }

        @Nullable
        public ConnectionSetupReplyEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
            if (length == -1) {
                // If the header cannot be parsed yet and the result is still -1, this call returns
                // null and the next call tries the header again.
                length = readConnectionSetupReplyHeader(input);
            }

            if (length != -1) {
                return readConnectionSetupReplyBody(0, input);
            }

            return null;
        }
    }
}
