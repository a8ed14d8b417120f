/*
 * Takes over a channel that already has buffered input and pending output, serves those bytes
 * first and then hands reads and writes straight to the wrapped channel. While inputBuffer is
 * non-null, read() drains it and the client reader is told through tasks submitted to the
 * executor; delegateAllReadMethods later nulls the buffer and moves the reader onto the wrapped
 * channel. While outputBuffer is non-null, an internal writer drains it into the wrapped channel
 * and client writes return 0; delegateAllWriteMethods then installs the client writer. State is
 * guarded by the object monitor, and notifyLock serialises the readable callbacks.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An NioChannel wrapper that first serves bytes already read from an underlying NioChannel
 * and writes pending output to it, then delegates to the underlying NioChannel.
 * 
 */
public class UsurpedChannel implements NioChannel {

    /**
     * Counter shared by all instances, giving each a distinct number in its log prefix; getName
     * still returns the wrapped channel's name.
     */
    private static final AtomicInteger nextConnectionId = new AtomicInteger(1);

    private final NioChannel channel;
    /**
     * Starts as the wrapped channel's executor; readable notifications are submitted to it, and
     * only setExecutor changes it.
     */
    private NioExecutor executor;

    // Used to store bytes before the client is ready to process them.
    // When null, all reads are delegated to the wrapped channel.
    @Nullable
    private InputBuffer<BasicByteBuffer> inputBuffer;

    // Used to store bytes to be written to the underlying channel before accepting
    // new writes on this channel. All output beyond this point is delegated
    // to the underlying channel.
    @Nullable
    private OutputBuffer<BasicByteBuffer> outputBuffer;

    private final String name;
    private final PrefixLogger logger;

    /**
     * Held across each onReadable call so two notification tasks never run the reader at once,
     * while the monitor itself is released during the callback.
     */
    private final ReentrantLock notifyLock;
    /**
     * Non-null only while a DoReadableNotify is pending, which keeps at most one notification
     * queued.
     */
    private Future<Void> readableNotificationTask;      // The current readable notification task
    private ChannelReader reader;                       // Client reading this channel
    private ChannelWriter writer;                       // Client writing to this channel
    /**
     * Neither flag is ever reset; once input is shut down, setReader throws while buffered input
     * remains.
     */
    private boolean inputShutdown;                      // Has the client stopped reading?
    private boolean outputShutdown;                     // Has the client stopped writing?
    private boolean closed;

    /**
     * Both buffers must be non-null; the input buffer may arrive in either mode.
     */
    public UsurpedChannel(final NioChannel channel, @NotNull final InputBuffer<BasicByteBuffer> inputBuffer, @NotNull final OutputBuffer<BasicByteBuffer> outputBuffer) {
        notifyLock = new ReentrantLock();

        this.channel = channel;
        this.executor = channel.getExecutor();
        this.inputBuffer = inputBuffer;
        this.outputBuffer = outputBuffer;

        name = "UsurpedChannel-" + nextConnectionId.getAndIncrement();
        logger = new PrefixLogger(LogManager.getLogger(getClass().getName()), name + " - ");
        if (logger.isDebugEnabled()) {
            logger.debug(getDescription());
        }

        // Flipping a buffer that was being filled makes remaining() count the unread bytes, which
        // the emptiness check below relies on.
        if (inputBuffer.getMode() == InputBuffer.Mode.WRITE) {
            inputBuffer.flip();
        }

        // Empty buffers are dropped at once, so the wrapped channel handles that direction from
        // the start.
        if (inputBuffer.remaining() == 0) {
            delegateAllReadMethods();
        }
        if (outputBuffer.isEmpty()) {
            delegateAllWriteMethods();
        }
        else {
            // Register a writer so that we write pending bytes immediately
            try {
                // Registered directly on the wrapped channel rather than through setWriter,
                // because this.writer is reserved for the client's writer.
                channel.setWriter(new OutputBufferWriter());
            }
            catch (final ClosedChannelException e) {
                // Ignore
            }
        }
    }

    @Override
    public String getName() {
        return channel.getName();
    }

    @Override
    public String getDescription() {
        return channel.getDescription();
    }

    @Override
    public NioChannelAddress getLocalAddress() {
        return channel.getLocalAddress();
    }

    @Override
    public NioChannelAddress getRemoteAddress() {
        return channel.getRemoteAddress();
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        return channel.getRemoteCertificates();
    }

    @Override
    public synchronized NioExecutor getExecutor() {
        return executor;
    }

    /**
     * Clearing the reader cancels any notification queued on the old executor, and also drops the
     * client reader, so it must be set again afterwards.
     */
    @Override
    public synchronized void setExecutor(final @NotNull NioExecutor executor) {
        // No longer need to schedule a readable notification
        setReaderImpl(null);

        // Set our new executor and delegate the request to the wrapped channel
        this.executor = executor;
        channel.setExecutor(executor);
    }

    @Override
    public void handshake() throws IOException {
        channel.handshake();
    }

    @Override
    public synchronized void setPriority(final int priority) {
        channel.setPriority(priority);
    }

    @Override
    public synchronized boolean isOpen() {
        // Reflects only close() on this wrapper, not the wrapped channel's own state.
        return !closed;
    }

    @Override
    public synchronized void close() throws IOException {
        // Delegate all future methods to the wrapped NioChannel
        closed = true;
        // Delegation passes the current client reader and writer to the wrapped channel just
        // before it is closed; unsent buffered output is lost.
        delegateAllReadMethods();
        if (outputBuffer != null) {
            logger.warn("Discarding {} bytes from the output buffer in close()", outputBuffer.getSize());
        }
        delegateAllWriteMethods();
        channel.close();
    }

    @Override
    public synchronized void setReader(final @Nullable ChannelReader reader, final boolean forceRead) throws ClosedChannelException {
        NioChannelUtil.assertNoForceReadIfNoReader(reader, forceRead);
        // While buffered bytes remain, the reader is kept here and notified by executor tasks;
        // forceRead is not passed on in that case.
        if (inputBuffer != null) {
            if (inputShutdown) throw new ClosedChannelException();
            setReaderImpl(reader);
        }
        else {
            channel.setReader(reader, forceRead);
        }
    }

    private synchronized void setReaderImpl(final @Nullable ChannelReader reader) {
        // Setting the same reader twice schedules nothing; swapping one non-null reader for
        // another keeps the pending task, which reads this.reader when it runs.
        if (this.reader != reader) {
            if (reader != null) {
                logger.trace("Set client read interest");
            }
            else logger.trace("Unset client read interest");
            this.reader = reader;
            scheduleReadableNotification();
        }
    }

    /**
     * Submits a task only when a reader exists and none is pending, and cancels the pending task
     * when the reader is cleared.
     */
    private synchronized void scheduleReadableNotification() {
        if (reader != null && readableNotificationTask == null) {
            logger.trace("Scheduling readable notification");
            readableNotificationTask = getExecutor().submit(new DoReadableNotify(), null);
        }
        else if (reader == null && readableNotificationTask != null) {
            logger.trace("Canceling readable notification");
            readableNotificationTask.cancel(false);
            readableNotificationTask = null;
        }
    }

    private class DoReadableNotify implements Runnable {
        @Override
        public void run() {
            try {
                // Clearing the task under the monitor before notifying lets the rescheduling after
                // onReadable submit a fresh task.
                synchronized (UsurpedChannel.this) {
                    readableNotificationTask = null;
                }
                doReadableNotify();
            }
            catch (final Throwable e) {
                logger.warn("Uncaught exception performing readable notification", e);
            }
        }
        @Override
        public String toString() {
            return "DoReadableNotify[channel=" + name + "]";
        }
    }

    private void doReadableNotify() {
        notifyLock.lock();
        try {
            final NioExecutor executor;
            final ChannelReader reader;
            synchronized (this) {
                executor = getExecutor();
                reader = this.reader;
            }
            // A task still running on the old executor's thread after setExecutor is skipped, so
            // the reader is only called on the current executor's thread.
            if (!executor.isExecutorThread()) {
                logger.debug("Skipping onReadable() notification due to a change in the executor");
            }
            else if (reader == null) {
                logger.debug("Skipping onReadable() notification due to null reader");
            }
            else {
                logger.trace("Notifying the client that channel is readable");
                // Called outside the monitor, so the reader may call read or setReader; if read
                // drains the buffer, the reader becomes null and the reschedule below does
                // nothing.
                reader.onReadable();
                // Reschedule so we'll pick up additional buffered reads or read
                scheduleReadableNotification();
            }
        }
        finally {
            notifyLock.unlock();
        }
    }

    @Override
    public synchronized int read(final ByteBuffer dst) throws IOException {
        if (inputBuffer != null) {
            final BasicByteBuffer buffer = inputBuffer.need(0);
            assert buffer != null;

            // Example: dst has room for 10 and the buffer holds 25; the limit is cut to
            // position+10, 10 bytes copy, the limit is restored, 15 stay buffered, and 10 is
            // returned. With room for 25 or more, all 25 copy and reads are delegated.
            if (dst.remaining() < buffer.remaining()) {
                // Fill dst; there's still more to read
                final int limit = buffer.limit();
                final int bytes = dst.remaining();
                buffer.limit(buffer.position() + bytes);
                dst.put(buffer.getBuffer());
                buffer.limit(limit);
                return bytes;
            }

            final int bytes = buffer.remaining();
            dst.put(buffer.getBuffer());

            // The input buffer is empty. Delegate all future reads to the wrapped channel.
            delegateAllReadMethods();

            return bytes;
        }
        else {
            return channel.read(dst);
        }
    }

    @Override
    public synchronized void shutdownInput() throws IOException {
        // Any unread buffered bytes are discarded here; the flag is set before delegation.
        inputShutdown = true;
        delegateAllReadMethods();
        channel.shutdownInput();
    }

    @Override
    public synchronized boolean isInputShutdown() {
        return inputShutdown;
    }

    /**
     * Does nothing once inputBuffer is null. Hands the client reader to the wrapped channel with
     * forceRead false, then clears the local reader, which cancels a pending notification.
     * ClosedChannelException is ignored.
     */
    private synchronized void delegateAllReadMethods() {
        if (inputBuffer != null) {
            logger.trace("Delegating all future reads to the underlying channel: {}", channel);
            inputBuffer.clear();
            inputBuffer = null;
            try {
                channel.setReader(reader, false);
            }
            catch (final ClosedChannelException e) {
                // Ignore
            }
            setReaderImpl(null);
        }
    }

    @Override
    public synchronized void setWriter(final ChannelWriter writer) throws ClosedChannelException {
        // Mirrors setReader: while output is pending, the client writer is only stored and gets no
        // onWritable until delegateAllWriteMethods passes it to the wrapped channel.
        if (outputBuffer != null) {
            if (outputShutdown) throw new ClosedChannelException();
            setWriterImpl(writer);
        }
        else {
            channel.setWriter(writer);
        }
    }

    private synchronized void setWriterImpl(final @Nullable ChannelWriter writer) {
        if (this.writer != writer) {
            if (writer != null) {
                logger.trace("Set client write interest");
            }
            else logger.trace("Unset client write interest");
            this.writer = writer;
        }
    }

    @Override
    public synchronized int write(final ByteBuffer src) throws IOException {
        // Returning 0 instead of throwing tells the caller nothing was accepted, so new bytes
        // cannot overtake the pending ones.
        if (outputBuffer != null) {
            // We can't accept writes while we have pending data in our output buffer
            return 0;
        }
        else {
            return channel.write(src);
        }
    }

    @Override
    public synchronized void shutdownOutput() throws IOException {
        // Any pending output is dropped by the delegation below, so only a warning records it.
        if (outputBuffer != null) {
            logger.warn("Discarding {} bytes from the output buffer in shutdownOutput()", outputBuffer.getSize());
        }
        outputShutdown = true;
        delegateAllWriteMethods();
        channel.shutdownOutput();
    }

    @Override
    public synchronized boolean isOutputShutdown() {
        return outputShutdown;
    }

    /**
     * Driven by the wrapped channel's writable callbacks; each call hands buffered output to the
     * channel, and the client writer takes over once the buffer is empty or a write fails.
     */
    private class OutputBufferWriter implements ChannelWriter {
        @Override
        public void onWritable() {
            synchronized (UsurpedChannel.this) {
                try {
                    // delegateAllWriteMethods replaces this writer on the wrapped channel in the
                    // same step that nulls outputBuffer.
                    assert outputBuffer != null;
                    outputBuffer.get(channel);
                    if (outputBuffer.isEmpty()) delegateAllWriteMethods();
                }
                catch (final IOException e) {
                    delegateAllWriteMethods();
                }
            }
        }
    }

    /**
     * Does nothing once outputBuffer is null. Discards remaining output, installs the client
     * writer on the wrapped channel in place of OutputBufferWriter, then clears the local writer
     * field.
     */
    private synchronized void delegateAllWriteMethods() {
        if (outputBuffer != null) {
            logger.trace("Delegating all future writes to the underlying channel: {}", channel);
            outputBuffer.clear();
            outputBuffer = null;
            try {
                channel.setWriter(writer);
            }
            catch (final ClosedChannelException e) {
                // Ignore
            }
            setWriterImpl(null);
        }
    }
}
