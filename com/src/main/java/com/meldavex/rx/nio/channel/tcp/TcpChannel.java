/*
 * Wraps a connected SocketChannel as a plain-text NioChannel: reads, writes and shutdowns go
 * straight to the socket, while readiness callbacks are routed through an NioExecutor. The
 * executor is never handed the client's reader or writer directly. It holds internal notifier
 * objects that, under a shared lock, look up the current executor and callback and forward only
 * when running on that executor's thread. updateReadInterest and updateWriteInterest keep the
 * executor registrations in step with the reader, writer and shutdown flags. Shutting down the
 * second direction closes the whole channel, and after input shutdown a discarding reader drains
 * whatever the peer still sends.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelUtil;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plain text NIO channel that is connected to a server or a client.
 *
 */
final class TcpChannel implements NioChannel {

    /**
     * Static and shared by every TcpChannel, so names run PlainChannel-1, PlainChannel-2 and so on
     * across all instances.
     */
    private static final AtomicInteger nextConnectionId = new AtomicInteger(1);

    private final SocketChannel channel;
    private final String name;
    private final NioChannelAddress localAddress;
    private final NioChannelAddress remoteAddress;
    private final PrefixLogger logger;
    /**
     * Replaced by setExecutor and read under this object's monitor, including by the notifiers,
     * which compare it against the calling thread.
     */
    private NioExecutor executor;

    /**
     * Both addresses are read from the socket once here and cached, so the address getters never
     * query the socket again. The socket-option lookup runs only when debug logging is on, and a
     * SocketException there is logged rather than thrown.
     */
    TcpChannel(NioExecutor executor, SocketChannel channel) {
        this.executor = executor;
        this.channel = channel;
        name = "PlainChannel-" + nextConnectionId.getAndIncrement();
        localAddress = NioChannelAddress.getInstance(
                TcpScheme.TCP_SCHEME, (InetSocketAddress) channel.socket().getLocalSocketAddress());
        remoteAddress = NioChannelAddress.getInstance(
                TcpScheme.TCP_SCHEME, (InetSocketAddress) channel.socket().getRemoteSocketAddress());
        logger = new PrefixLogger(LogManager.getLogger(getClass().getName()), name + " - ");
        if (logger.isDebugEnabled()) {
            logger.debug(getDescription());
            try {
                int rcvbuf = channel.socket().getReceiveBufferSize();
                int sndbuf = channel.socket().getSendBufferSize();
                boolean nodelay = channel.socket().getTcpNoDelay();
                logger.debug("Socket options: SO_RCVBUF=" + rcvbuf + "; SO_SNDBUF=" + sndbuf + "; TCP_NODELAY=" + nodelay);
            } catch (SocketException e) {
                logger.debug("Unable to obtain socket options", e);
            }
        }
    }

    @Override
    public @NotNull String toString() {
        return name;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull String getDescription() {
        return name + " <=> " + localAddress + " <=> " + remoteAddress;
    }

    @Override
    public @NotNull NioChannelAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public @NotNull NioChannelAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        // A plain channel has no peer certificates, so every call fails with this exception.
        throw new SSLPeerUnverifiedException("Channel is not secure");
    }

    @Override
    public synchronized @NotNull NioExecutor getExecutor() {
        return executor;
    }

    /**
     * Clears the reader and writer first, so their interest is dropped from the old executor
     * before the swap; the caller must set them again afterwards. If input was shut down but the
     * channel is still open, a new discard reader is registered on the new executor so leftover
     * peer data keeps being drained.
     */
    @Override
    public synchronized void setExecutor(@NotNull NioExecutor executor) {
        setReaderImpl(null, false);
        setWriterImpl(null);
        this.executor = executor;
        if (inputShutdown && !closed) {
            // Since our input was previously shutdown, we are responsible for draining the data
            discardInput();
        }
    }

    @Override
    public synchronized void setPriority(int priority) {
        logger.trace("Setting priority to {}", priority);
        executor.setChannelPriority(channel, priority);
    }

    @Override
    public void handshake() throws IOException {
        // Nothing to do for plaintext channels
    }

    /**
     * Shared by the readable and writable notifiers, so a reader callback and a writer callback
     * delivered through them never run at the same time.
     */
    private final ReentrantLock notifyLock = new ReentrantLock();
    /**
     * Handed to the executor in place of the client's reader, so the client's reader can be
     * swapped by changing a field without registering again.
     */
    private final ChannelReader doReadableNotify = new DoReadableNotify();

    private class DoReadableNotify implements ChannelReader {
        @Override
        public void onReadable() {
            doReadableNotify();
        }
    }

    private void doReadableNotify() {
        notifyLock.lock();
        try {
            NioExecutor executor;
            ChannelReader reader;

            // Snapshot under the monitor, then call out without holding it, so other threads can
            // use the synchronized methods while the client's callback runs.
            synchronized (this) {
                executor = this.executor;
                reader = this.reader;
            }
            // A notification raised by a previous executor arrives on a thread that is not the
            // current executor's, so it is dropped rather than delivered.
            if (!executor.isExecutorThread()) {
                logger.debug("Skipping onReadable() notification due to a change in the executor");
            } else {
                if (reader == null) {
                    logger.debug("Skipping onReadable() notification due to null reader");
                } else {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Notifying the client that channel is readable");
                    }
                    reader.onReadable();
                }
            }
        } finally {
            notifyLock.unlock();
        }
    }

    /**
     * Writable counterpart of doReadableNotify: the same notifier is kept registered while writers
     * are swapped.
     */
    private final ChannelWriter doWritableNotify = new DoWritableNotify();

    private class DoWritableNotify implements ChannelWriter {
        @Override
        public void onWritable() {
            doWritableNotify();
        }
    }

    private void doWritableNotify() {
        notifyLock.lock();
        try {
            NioExecutor executor;
            ChannelWriter writer;

            synchronized (this) {
                executor = this.executor;
                writer = this.writer;
            }
            if (!executor.isExecutorThread()) {
                logger.debug("Skipping onWritable() notification due to a change in the executor");
            } else {
                if (writer == null) {
                    logger.debug("Skipping onWritable() notification due to null writer");
                } else {
                    logger.trace("Notifying the client that channel is writable");
                    writer.onWritable();
                }
            }
        } finally {
            notifyLock.unlock();
        }
    }

    private ChannelReader reader;
    private boolean hasReadInterest;
    /**
     * Once set it is never reset, and setReader then fails with ClosedChannelException.
     */
    private boolean inputShutdown = false;

    @Override
    public synchronized void setReader(@Nullable ChannelReader reader, boolean forceRead) throws ClosedChannelException {
        NioChannelUtil.assertNoForceReadIfNoReader(reader, forceRead);
        if (inputShutdown) {
            throw new ClosedChannelException();
        }
        setReaderImpl(reader, forceRead);
    }

    private synchronized void setReaderImpl(@Nullable ChannelReader reader, boolean forceRead) {
        this.reader = reader;
        updateReadInterest(forceRead);
    }

    /**
     * Only the closed flag is checked, so reading still reaches the socket after shutdownInput; a
     * socket return of -1 is passed through as end of stream.
     */
    @Override
    public synchronized int read(ByteBuffer dst) throws IOException {
        if (closed) {
            throw new ClosedChannelException();
        }
        int bytesRead = channel.read(dst);
        logger.trace("Read {} bytes", bytesRead);
        return bytesRead;
    }

    /**
     * If output is already shut, the whole channel is closed. Otherwise the socket's input is not
     * half-closed here: the reader is dropped and a discard reader takes its place in the
     * executor, so arriving data is read and thrown away.
     */
    @Override
    public synchronized void shutdownInput() throws IOException {
        if (!inputShutdown) {
            if (outputShutdown) {
                close();
            } else {
                shutdownInputImpl();
                // Since we shutdown the input, we become responsible for
                // draining the input that may come from the remote peer
                discardInput();
            }
        }
    }

    private synchronized void shutdownInputImpl() {
        setReaderImpl(null, false);
        inputShutdown = true;
        // Holds because setReaderImpl(null, false) just ran updateReadInterest with no reader,
        // which leaves hasReadInterest false.
        assert !hasReadInterest;
    }

    @Override
    public synchronized boolean isInputShutdown() {
        return inputShutdown;
    }

    /**
     * The executor is called only when the wanted state differs from hasReadInterest, so forceRead
     * matters only on the transition to registered. For example, setReader(r1, true) registers
     * with forceRead true, but a following setReader(r2, true) only swaps the field and makes no
     * executor call.
     */
    private synchronized void updateReadInterest(boolean forceRead) {
        boolean wantReadInterest = !inputShutdown && (reader != null);
        if (wantReadInterest != hasReadInterest) {
            hasReadInterest = wantReadInterest;
            if (hasReadInterest) {
                logger.trace("Registering for readable");
                executor.setChannelReader(channel, doReadableNotify, forceRead);
            } else {
                logger.trace("Unregistering for readable");
                executor.setChannelReader(channel, null, false);
            }
        }
    }

    private ChannelWriter writer;
    private boolean hasWriteInterest;
    private boolean outputShutdown = false;
    /**
     * Set only by close; read and write check this flag rather than the shutdown flags.
     */
    private boolean closed = false;

    @Override
    public synchronized void setWriter(ChannelWriter writer) throws ClosedChannelException {
        if (outputShutdown) {
            throw new ClosedChannelException();
        }
        setWriterImpl(writer);
    }

    private synchronized void setWriterImpl(@Nullable ChannelWriter writer) {
        this.writer = writer;
        updateWriteInterest();
    }

    @Override
    public synchronized int write(ByteBuffer src) throws IOException {
        if (closed) {
            throw new ClosedChannelException();
        }
        int bytesWritten = channel.write(src);
        logger.trace("Wrote {} bytes", bytesWritten);
        return bytesWritten;
    }

    /**
     * Mirrors shutdownInput: if input is already shut, the whole channel closes; otherwise write
     * interest is dropped and the socket's output is half-closed. A ClosedChannelException from
     * the socket is only logged, while any other IOException propagates with the flags already
     * set.
     */
    @Override
    public synchronized void shutdownOutput() throws IOException {
        if (!outputShutdown) {
            if (inputShutdown) {
                close();
            } else {
                shutdownOutputImpl();
                logger.trace("Shutting down the socket output");
                try {
                    channel.socket().shutdownOutput();
                } catch (ClosedChannelException e) {
                    logger.debug("Call to shutdownOutput() resulted in a ClosedChannelException", e);
                }
            }
        }
    }

    private void shutdownOutputImpl() {
        setWriterImpl(null);
        outputShutdown = true;
        assert !hasWriteInterest;
    }

    @Override
    public synchronized boolean isOutputShutdown() {
        return outputShutdown;
    }

    /**
     * hasWriteInterest is updated before the executor call. If the executor reports the channel
     * closed, the flag still records the wanted state, so the next update with the same wish makes
     * no call.
     */
    private synchronized void updateWriteInterest() {
        boolean wantWriteInterest = !outputShutdown && (writer != null);
        if (wantWriteInterest != hasWriteInterest) {
            try {
                hasWriteInterest = wantWriteInterest;
                if (hasWriteInterest) {
                    logger.trace("Registering for writable");
                    executor.setChannelWriter(channel, doWritableNotify);
                } else {
                    logger.trace("Unregistering for writable");
                    executor.setChannelWriter(channel, null);
                }
            } catch (ClosedChannelException ignore) {
                if (wantWriteInterest) {
                    logger.warn("Failed to add write interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove write interest because the channel is closed");
                }
            }
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return !closed;
    }

    /**
     * Drops read and write interest, marks both directions shut, sets closed and closes the
     * socket; a second call does nothing. Because both shutdown flags become true, setReader and
     * setWriter fail afterwards.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            shutdownInputImpl();
            shutdownOutputImpl();
            closed = true;
            logger.trace("Closing the socket");
            channel.close();
        }
    }

    /**
     * Registers directly with the executor and leaves hasReadInterest false, so a later
     * setReaderImpl(null, false) makes no executor call and the discard reader stays in place.
     */
    private void discardInput() {
        DiscardReader discard = new DiscardReader(executor, channel, logger);
        executor.setChannelReader(channel, discard, false);
    }

    /**
     * Holds its own references to the executor, socket and logger, so it does not depend on the
     * TcpChannel's later reader or writer state.
     */
    private static class DiscardReader implements ChannelReader {

        private static final int BUFFER_SIZE = 16 * 1024;

        private final @NotNull NioExecutor executor;
        private final @NotNull SocketChannel channel;
        private final @NotNull PrefixLogger logger;

        private DiscardReader(@NotNull NioExecutor executor, @NotNull SocketChannel channel, @NotNull PrefixLogger logger) {
            this.executor = executor;
            this.channel = channel;
            this.logger = logger;
        }

        @Override
        public void onReadable() {
            // Each notification reads at most once into a pooled 16 KiB direct buffer, and the
            // buffer is checked back in by the finally block on every path.
            ByteBuffer buffer = DirectByteBufferPool.getInstance().checkOut(BUFFER_SIZE);
            try {
                int bytes = channel.read(buffer);
                // End of stream, or an IOException below, unregisters this reader and ends the
                // drain; a count of zero or more leaves it registered.
                if (bytes == -1) {
                    executor.setChannelReader(channel, null, false);
                } else {
                    if (bytes > 0) {
                        logger.debug("Dropped {} byte(s) due to input shutdown", bytes);
                    }
                }
            } catch (IOException ignore) {
                executor.setChannelReader(channel, null, false);
            } finally {
                DirectByteBufferPool.getInstance().checkIn(buffer);
            }
        }
    }
}
