/*
 * Connects a NioChannel to subclass hooks for reading, flushing and shutdown, and keeps the
 * buffers and state in one BufferedChannelData. Readiness callbacks enter onReadable and
 * onWritable, which hand off to data. Data calls back through the accessor into read, postRead,
 * flush, the shutdown hooks and close, and fires lifecycle events either inline or on
 * getExecutor(). The instance methods that reach data hold the monitor on this, so calls from
 * other threads are serialized. The constructor must run on the executor thread, and the static
 * usurpChannelImpl carries leftover buffered bytes over to a replacement channel.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicInputBuffer;
import com.meldavex.rx.nio.buffer.BasicOutputBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.UsurpedChannel;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for {@link NioChannel} implementations that support input and
 * output buffering. This class is thread safe.
 *
 * @see com.meldavex.rx.nio.BufferedChannelSingleThreaded
 */
public abstract class BufferedChannelMultiThreaded<BufferType extends BasicByteBuffer>
        extends BufferedChannelBase {
    /**
     * Holds the buffers, registration state and shutdown state; every instance method below
     * delegates to it.
     */
    private final BufferedChannelData<BufferType> data;

    /**
     * Returns the channel unchanged when nothing is buffered, otherwise wraps it in a
     * UsurpedChannel that carries new buffers built from the previous ones. Both previous buffers
     * must be non-null, which the asserts check only when assertions are enabled.
     */
    public static @NotNull NioChannel usurpChannelImpl(@NotNull NioChannel usurpedChannel, InputBuffer<BasicByteBuffer> prevInputBuffer,
            OutputBuffer<BasicByteBuffer> prevOutputBuffer) {
        assert prevInputBuffer != null;
        assert prevOutputBuffer != null;
        // Input counts as pending when bytes remain, output when the buffer is not empty; either
        // one is enough to need the wrapper.
        if (prevInputBuffer.remaining() > 0 || !prevOutputBuffer.isEmpty()) {
            // Grab the previous input data
            final InputBuffer<BasicByteBuffer> newInputBuffer;
            // A buffer in WRITE mode is flipped first so the copy sees the bytes written so far,
            // then compacted so the previous buffer is left in write mode again.
            if (prevInputBuffer.getMode() == InputBuffer.Mode.WRITE) {
                prevInputBuffer.flip();
                newInputBuffer = new BasicInputBuffer(prevInputBuffer);
                prevInputBuffer.compact();
            } else {
                newInputBuffer = new BasicInputBuffer(prevInputBuffer);
            }
            // Grab the previous output data
            final OutputBuffer<BasicByteBuffer> newOutputBuffer =
                    new BasicOutputBuffer(prevOutputBuffer);

            return new UsurpedChannel(usurpedChannel, newInputBuffer, newOutputBuffer);
        }
        return usurpedChannel;
    }

    protected BufferedChannelMultiThreaded(@NotNull NioChannel channel,
            @NotNull InputBuffer<BufferType> inputBuffer,
            @NotNull OutputBuffer<BufferType> outputBuffer,
            @NotNull Logger logger) {
        super(channel, logger);

        // The reader and writer pass channel readiness back into this class, and the accessor
        // gives data access to the overridable hooks and event firing. This lets data drive the
        // flow without subclassing.
        data = new BufferedChannelData<>(channel, inputBuffer, outputBuffer, logger,
                new ChannelReader() {
                    @Override
                    public void onReadable() {
                        BufferedChannelMultiThreaded.this.onReadable();
                    }
                },
                new ChannelWriter() {
                    @Override
                    public void onWritable() {
                        BufferedChannelMultiThreaded.this.onWritable();
                    }
                },
                statistics,
                new BufferedChannelDataAccessor() {
                    @Override
                    public void read() {
                        BufferedChannelMultiThreaded.this.read();
                    }

                    @Override
                    public void postRead() {
                        BufferedChannelMultiThreaded.this.postRead();
                    }

                    @Override
                    public void afterInputShutdown() {
                        BufferedChannelMultiThreaded.this.afterInputShutdown();
                    }

                    @Override
                    public void flush() {
                        BufferedChannelMultiThreaded.this.flush();
                    }

                    @Override
                    public void shutdownOutput(boolean abort) {
                        BufferedChannelMultiThreaded.this.shutdownOutput(abort);
                    }

                    @Override
                    public void afterOutputShutdown() {
                        BufferedChannelMultiThreaded.this.afterOutputShutdown();
                    }

                    @Override
                    public void close(Throwable cause) {
                        BufferedChannelMultiThreaded.this.close(cause);
                    }

                    @Override
                    public void closed() {
                        BufferedChannelMultiThreaded.this.closed();
                    }

                    // Async variants post the event to the executor rather than firing it on the
                    // current call stack.
                    @Override
                    public void fireClosedAsync() {
                        getExecutor().execute(new FireClosedEvent());
                    }

                    @Override
                    public void fireClosedSync() {
                        BufferedChannelMultiThreaded.this.fireClosedSync();
                    }

                    @Override
                    public void fireInputShutdownAsync() {
                        getExecutor().execute(new FireInputShutdownEvent());
                    }

                    @Override
                    public void fireInputShutdownSync() {
                        BufferedChannelMultiThreaded.this.fireInputShutdownSync();
                    }

                    @Override
                    public void fireOutputShutdownAsync() {
                        getExecutor().execute(new FireOutputShutdownEvent());
                    }

                    @Override
                    public void fireOutputShutdownSync() {
                        BufferedChannelMultiThreaded.this.fireOutputShutdownSync();
                    }
                });

        // Output handed in already holding bytes, for example from a usurped channel, is flushed
        // at once so it is not stuck until the next write.
        assert getExecutor().isExecutorThread();
        if (!outputBuffer.isEmpty()) {
            flush();
        }
    }

    /**
     * The assertion is wrapped so a wrong-thread call logs both thread names and the channel
     * description before the error is rethrown. This runs only when assertions are enabled.
     */
    private void onReadable() {
        try {
            assert getExecutor().isExecutorThread();
        } catch (AssertionError e) {
            logger.error("Running on thread '{}' instead of expected thread '{}'",
                    Thread.currentThread().getName(), getExecutor().getName());
            logger.error("Channel: {}", channel.getDescription());
            throw(e);
        }
        // Holding the lock here is what lets read() and postRead() rely on having no parallel or
        // reentrant calls.
        synchronized (this) {
            data.onReadable();
        }
    }

    /**
     * This call is protected by the synchronized lock on <code>this</code>
     * so the extender may trust that there will be no parallel or reentrant
     * calls.
     */
    protected abstract void read();

    /**
     * Hook run by data after read(); does nothing by default.
     */
    protected void postRead() { }

    protected final synchronized boolean isRegisteredForRead() {
        return data.isRegisteredForRead();
    }

    /**
     * Called on write readiness; data then drains pending output.
     */
    private synchronized void onWritable() {
        assert getExecutor().isExecutorThread();
        data.onWritable();
    }

    protected final synchronized boolean isRegisteredForWrite() {
        return data.isRegisteredForWrite();
    }

    /**
     * Writes buffered output to the channel through data; subclasses may override but are reached
     * through the accessor as well.
     */
    protected synchronized void flush() {
        data.flushChannel();
    }

    @Override
    public final synchronized boolean isClosed() {
        return data.isClosed();
    }

    /**
     * Any failure closes with abort set to true.
     */
    protected void close(Throwable cause) {
        close(true);
    }

    /**
     * Shuts input first, then output; abort is passed to shutdownOutput as its immediate flag.
     */
    @Override
    public final synchronized void close(boolean abort) {
        shutdownInput();
        shutdownOutput(abort);
    }

    /**
     * Hook called by data once the channel has closed; does nothing by default.
     */
    protected synchronized void closed() { }

    /**
     * May return null, so callers must check before use.
     */
    protected final synchronized @Nullable InputBuffer<BufferType> getInputBuffer() {
        return data.getInputBuffer();
    }

    protected final synchronized boolean isInputShutdown() {
        return data.isInputShutdown();
    }

    protected final synchronized void shutdownInput() {
        data.shutdownInput();
    }

    /**
     * Hook run by data after input has been shut down; does nothing by default.
     */
    protected synchronized void afterInputShutdown() { }

    protected final synchronized @Nullable OutputBuffer<BufferType> getOutputBuffer() {
        return data.getOutputBuffer();
    }

    protected final synchronized boolean isOutputShutdown() {
        return data.isOutputShutdown();
    }

    /**
     * When immediate is true, data is asked to shut down output at once instead of after a flush.
     */
    protected final synchronized void shutdownOutput(boolean immediate) {
        data.shutdownOutputImpl(immediate);
    }

    /**
     * Hook run by data after output has been shut down; does nothing by default.
     */
    protected synchronized void afterOutputShutdown() { }

    /**
     * Turns the channel's read registration on or off through data.
     */
    protected final synchronized void setReadInterest(boolean isInterested) {
        data.setReadInterest(isInterested);
    }
}
