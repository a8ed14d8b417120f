/*
 * Proxies one accepted client connection to the X server and records the traffic. The constructor
 * connects a socket to host:outputPort and wraps it in a channel driven by its own NioExecutor.
 * read() copies client bytes into toServerQueue, which RequestWriter drains when the server
 * channel is writable. ResponseReader reads server bytes into this handler's output buffer and
 * then calls flush(). Each chunk in either direction is counted in XScope and appended to the
 * shared RawFileWriter under connectionIndex, between the NewClient block written at construction
 * and the ClientGone block written on input shutdown.
 */
package com.meldavex.rx.xscope;

import com.meldavex.rx.nio.BufferedChannelMultiThreaded;
import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicInputBuffer;
import com.meldavex.rx.nio.buffer.BasicOutputBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.tcp.TcpChannelFactory;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.nio.XClientSocketConfiguratorFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

import org.apache.logging.log4j.Logger;

/**
 * Class to handle channels belonging to clients.
 */
public class XClientRequestHandler extends BufferedChannelMultiThreaded<BasicByteBuffer> {
    /**
     * Tags every raw-file block written for this client; it is also used in the executor name.
     */
    private final int connectionIndex;

    /**
     * Channel connected to the server
     */
    private final NioChannel serverChannel;

    private final RawFileWriter rawFileWriter;

    private final XScope xScope;

    // Data received from the client waiting to be forwarded to the server
    private final LinkedList<ByteBuffer> toServerQueue;

    /**
     * One writer instance is reused: read() registers it each time data is queued, and it
     * unregisters itself once the queue is empty.
     */
    private final ChannelWriter toServerWriter;

    /**
     * Constructor.
     *
     * @param channel
     *            the NioChannel for the client.
     * @param logger
     *            the Logger to log to.
     * @param outputPort
     *            the output port to connect to.
     * @param host
     *            the host on which the output port is running.
     */
    public XClientRequestHandler(
            int connectionIndex,
            NioChannel channel,
            Logger logger,
            int outputPort,
            String host,
            RawFileWriter rawFileWriter,
            XScope xScope)
    {
        super(channel, new BasicInputBuffer(), new BasicOutputBuffer(), logger);
        this.connectionIndex = connectionIndex;
        this.rawFileWriter = rawFileWriter;
        this.xScope = xScope;
        toServerQueue = new LinkedList<>();
        toServerWriter = new RequestWriter();

        logger.trace("creating XScopeRequestHandler for connection Index {}", connectionIndex);

        ServerSocketConfigurator socketConfigurator = XClientSocketConfiguratorFactory.getInstance().create();
        SocketChannel socketChannel;

        try {
            logger.trace("create and configure channel to underlying server");
            // The server-side socket gets the same configurator as client sockets before it
            // connects.
            socketChannel = SocketChannel.open();
            socketConfigurator.configure(socketChannel.socket());
        } catch (SocketException e) {
            throw new RuntimeException("Unable to configure socket.", e);
        } catch (IOException e) {
            throw new RuntimeException("Unable to open socket.", e);
        }

        try {
            // The connect runs while the channel is still blocking, so the constructor waits for
            // the X server; only afterwards is it made non-blocking for selector use. A failed
            // connect throws, so no handler exists for this index.
            socketChannel.socket().connect(new InetSocketAddress(host, outputPort));
            socketChannel.configureBlocking(false);
        } catch (IOException e) {
            throw new RuntimeException("Could not connect to output port " + outputPort, e);
        }

        logger.trace("create NioExecutor XScopeRequestHandler-{}", connectionIndex);
        // Each connection has its own executor; afterInputShutdown shuts it down after closing
        // serverChannel.
        NioExecutor nioExecutor = NioExecutor.start("XScopeRequestHandler-" + connectionIndex);
        logger.trace("create NioChannel serverChannel");
        serverChannel = TcpChannelFactory.getInstance().create(nioExecutor, socketChannel);

        try {
            serverChannel.setReader(new ResponseReader(), false);
        } catch (ClosedChannelException e) {
            throw new RuntimeException("channel was closed", e);
        }

        // The NewClient block is written only after the server connection and reader are in place,
        // so a failed connect leaves no record for this index.
        rawFileWriter.registerNewClient(connectionIndex);

        // Read interest is enabled last so that read() cannot run before serverChannel and
        // toServerWriter are set.
        setReadInterest(true);
    }

    @Override
    protected synchronized void afterInputShutdown() {
        logger.trace("afterInputShutdown for client {}, submitting task to shut down executor", connectionIndex);
        // Balances the +1 made when the connection was accepted.
        xScope.bumpNClientsConnected(-1);
        rawFileWriter.unregisterClient(connectionIndex);

        try {
            // Close the channel to the server.
            serverChannel.close();
        } catch (IOException e) {
            // A failed close is only traced; the executor is still shut down below.
            logger.trace("afterInputShutdown for connection {} saw exception while closing channel", connectionIndex, e);
        }

        // Shutdown the executor for the NioChannel to the server.
        serverChannel.getExecutor().shutdown();
    }

    @Override
    protected void read() {
        assert getExecutor().isExecutorThread();

        try {
            InputBuffer<BasicByteBuffer> inputBuffer = getInputBuffer();
            assert inputBuffer != null;

            BasicByteBuffer buffer = inputBuffer.need(0);
            assert buffer != null;

            // The bytes are copied into a fresh array, so the queued ByteBuffer does not share
            // storage with the input buffer.
            int dataLength = buffer.remaining();
            byte[] data = new byte[dataLength];
            buffer.get(data);
            logger.trace("{} bytes received from client", dataLength);

            // Adding and registering under the same lock as RequestWriter.onWritable keeps the
            // writer from unregistering itself between the add and setWriter, which would leave
            // queued data unsent.
            synchronized (toServerQueue) {
                toServerQueue.add(ByteBuffer.wrap(data));
                serverChannel.setWriter(toServerWriter);
            }

            xScope.bumpBytesProcessed(dataLength);
            // dumpRawData writes a ClientData block followed by a FlushOutput block for this
            // chunk.
            rawFileWriter.dumpRawData(connectionIndex, true, dataLength, data);
        } catch (ClosedChannelException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copy the tail of the bytes actually read from the BasicByteBuffer to the array
     *
     * @param refCountedBuffer
     *            the BasicByteBuffer
     * @param data
     *            the byte array.
     */
    private void copyTailFromByteBuffer(BasicByteBuffer refCountedBuffer, byte[] data) {
        ByteBuffer byteBuffer = refCountedBuffer.getBuffer();

        int savePos = byteBuffer.position();
        int dataLength = data.length;

        byteBuffer.mark();
        // This reads the last dataLength bytes before the limit, which are the ones the latest
        // read appended. For example, with position 0, 100 older bytes and 40 new bytes, the limit
        // is 140, position is set to 100 and get reads bytes 100 to 139. reset then restores
        // position 0, so nothing is consumed.
        byteBuffer.position(byteBuffer.remaining() - dataLength);
        byteBuffer.get(data);
        assert byteBuffer.remaining() == 0;
        byteBuffer.reset();
        assert byteBuffer.position() == savePos;
    }

    protected void close() {
        // Close the channels
        try {
            logger.trace("XScopeRequestHandler.close() for connection {}", connectionIndex);
            serverChannel.close();
            getChannel().close();
        } catch (IOException e) {
            // Ignored
        }

        // Runs even if closing a channel threw, because the exception is swallowed above.
        super.close(true);
    }

    /**
     * Reads the server response
     */
    private class ResponseReader implements ChannelReader {
        @Override
        public void onReadable() {
            logger.trace("XScopeRequestHandler.ResponseReader.onReadable() for connection {}", connectionIndex);

            OutputBuffer<BasicByteBuffer> outputBuffer = getOutputBuffer();
            assert outputBuffer != null;

            // Server bytes are read straight into the buffer obtained here, so forwarding them
            // needs no extra copy; the array copy below exists only for the raw file.
            BasicByteBuffer byteBuffer = outputBuffer.need(1024);

            try {
                int bytesRead = serverChannel.read(byteBuffer.getBuffer());

                // At end of stream both sides are closed, and no raw block or flush is written.
                if (bytesRead == -1) {
                    serverChannel.close();
                    getChannel().close();
                } else {
                    // flip makes the bytes just read readable for the tail copy. The compact() in
                    // the finally returns the buffer to fill mode even if the copy or dump throws.
                    byteBuffer.flip();

                    try {
                        byte[] data = new byte[bytesRead];
                        copyTailFromByteBuffer(byteBuffer, data);

                        logger.trace("{} bytes received from {}", bytesRead, serverChannel.getName());
                        xScope.bumpBytesProcessed(bytesRead);

                        rawFileWriter.dumpRawData(connectionIndex, false, bytesRead, data);
                    } finally {
                        byteBuffer.compact();
                    }

                    // Called only after a successful read, once the buffer has been compacted.
                    flush();
                }
            } catch (IOException e) {
                logger.trace(e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sends queued client data to the server in FIFO order whenever the server channel reports
     * that it is writable.
     */
    private class RequestWriter implements ChannelWriter {
        /**
         * Forward bytes received from the client to the underlying X server.
         */
        @Override
        public void onWritable() {
            synchronized (toServerQueue) {
                ByteBuffer buffer = toServerQueue.peekFirst();

                while (buffer != null) {
                    try {
                        int bytesWritten = serverChannel.write(buffer);
                        int remaining = buffer.remaining();

                        logger.trace("{} bytes forwarded to the server ({} remaining in this buffer)", bytesWritten, remaining);

                        // If there is anything left in the packet then bail out here and wait for the next write.
                        if (remaining == 0) {
                            toServerQueue.removeFirst();
                            buffer = toServerQueue.peekFirst();
                        } else {
                            break;
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                // The writer is removed only when the queue is empty, so the channel stops
                // signalling writability until read() queues more data.
                if (toServerQueue.isEmpty()) {
                    try {
                        serverChannel.setWriter(null);
                    } catch (ClosedChannelException e) {
                        // well, we tried.
                    }
                }
            }
        }
    }
}
