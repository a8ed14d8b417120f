/*
 * Offers the same buffering bridge as the multi-threaded variant, but without locks. Every state
 * access is instead asserted to run on the executor thread. Readiness callbacks go into onReadable
 * and onWritable and on into a BufferedChannelData, which calls back through an accessor into
 * read, postRead, flush, shutdown, close and the event hooks. The constructor must run on the
 * executor thread and flushes any output already queued.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for {@link NioChannel} implementations that support input and
 * output buffering. This class is NOT thread safe.
 *
 * @see com.meldavex.rx.nio.BufferedChannelMultiThreaded
 */
public abstract class BufferedChannelSingleThreaded<BufferType extends BasicByteBuffer>
        extends BufferedChannelBase {
    /**
     * Owns the buffers and the channel state; it is touched only from the executor thread, so no
     * synchronization is used.
     */
    private final BufferedChannelData<BufferType> data;

    protected BufferedChannelSingleThreaded(@NotNull NioChannel channel,
            @NotNull InputBuffer<BufferType> inputBuffer,
            @NotNull OutputBuffer<BufferType> outputBuffer,
            @NotNull Logger logger) {
        super(channel, logger);

        // The accessor lets data call the overridable hooks and fire lifecycle events, either
        // directly or by posting them to the executor.
        data = new BufferedChannelData<>(channel, inputBuffer, outputBuffer, logger,
                new ChannelReader() {
                    @Override
                    public void onReadable() {
                        BufferedChannelSingleThreaded.this.onReadable();
                    }
                },
                new ChannelWriter() {
                    @Override
                    public void onWritable() {
                        BufferedChannelSingleThreaded.this.onWritable();
                    }
                },
                statistics,
                new BufferedChannelDataAccessor() {
                    @Override
                    public void read() {
                        BufferedChannelSingleThreaded.this.read();
                    }

                    @Override
                    public void postRead() {
                        BufferedChannelSingleThreaded.this.postRead();
                    }

                    @Override
                    public void afterInputShutdown() {
                        BufferedChannelSingleThreaded.this.afterInputShutdown();
                    }

                    @Override
                    public void flush() {
                        BufferedChannelSingleThreaded.this.flush();
                    }

                    @Override
                    public void shutdownOutput(boolean abort) {
                        BufferedChannelSingleThreaded.this.shutdownOutput(abort);
                    }

                    @Override
                    public void afterOutputShutdown() {
                        BufferedChannelSingleThreaded.this.afterOutputShutdown();
                    }

                    // The cause is not forwarded; this maps to close(), which aborts.
                    @Override
                    public void close(Throwable cause) {
                        BufferedChannelSingleThreaded.this.close();
                    }

                    @Override
                    public void closed() {
                        BufferedChannelSingleThreaded.this.closed();
                    }

                    @Override
                    public void fireClosedAsync() {
                        getExecutor().execute(new FireClosedEvent());
                    }

                    @Override
                    public void fireClosedSync() {
                        BufferedChannelSingleThreaded.this.fireClosedSync();
                    }

                    @Override
                    public void fireInputShutdownAsync() {
                        getExecutor().execute(new FireInputShutdownEvent());
                    }

                    @Override
                    public void fireInputShutdownSync() {
                        BufferedChannelSingleThreaded.this.fireInputShutdownSync();
                    }

                    @Override
                    public void fireOutputShutdownAsync() {
                        getExecutor().execute(new FireOutputShutdownEvent());
                    }

                    @Override
                    public void fireOutputShutdownSync() {
                        BufferedChannelSingleThreaded.this.fireOutputShutdownSync();
                    }
                });
        // Output handed in already holding bytes is flushed right away, so queued data goes out
        // without waiting for a later write.
        assert getExecutor().isExecutorThread();
        if (!outputBuffer.isEmpty()) {
            flush();
        }
    }

    /**
     * Entry point for read readiness; data decides whether to call read() and postRead().
     */
    private void onReadable() {
        assert getExecutor().isExecutorThread();
        data.onReadable();
    }

    /**
     * Called by data when input is available, always on the executor thread.
     */
    protected abstract void read();

    protected void postRead() { }

    private void onWritable() {
        assert getExecutor().isExecutorThread();
        data.onWritable();
    }

    /**
     * Pushes buffered output to the channel through data.
     */
    protected void flush() {
        assert getExecutor().isExecutorThread();
        data.flushChannel();
    }

    @Override
    public final boolean isClosed() {
        return data.isClosed();
    }

    /**
     * Convenience close that always aborts.
     */
    protected void close() {
        close(true);
    }

    /**
     * Unlike the multi-threaded variant, this hands the whole close sequence to data.closeImpl and
     * passes the abort flag on.
     */
    @Override
    public final void close(boolean abort) {
        assert getExecutor().isExecutorThread();

        data.closeImpl(abort);
    }

    /**
     * Hook called by data after close; overrides must stay on the executor thread.
     */
    protected void closed() {
        assert getExecutor().isExecutorThread();
    }

    /**
     * May return null, so callers must check before use.
     */
    protected final @Nullable InputBuffer<BufferType> getInputBuffer() {
        assert getExecutor().isExecutorThread();

        return data.getInputBuffer();
    }

    protected final boolean isInputShutdown() {
        assert getExecutor().isExecutorThread();

        return data.isInputShutdown();
    }

    protected final void shutdownInput() {
        assert getExecutor().isExecutorThread();

        data.shutdownInput();
    }

    protected void afterInputShutdown() {
        assert getExecutor().isExecutorThread();
    }

    protected final @Nullable OutputBuffer<BufferType> getOutputBuffer() {
        assert getExecutor().isExecutorThread();

        return data.getOutputBuffer();
    }

    protected final boolean isOutputShutdown() {
        assert getExecutor().isExecutorThread();

        return data.isOutputShutdown();
    }

    /**
     * When immediate is true, data shuts output down without waiting for a flush.
     */
    protected final void shutdownOutput(boolean immediate) {
        assert getExecutor().isExecutorThread();

        data.shutdownOutputImpl(immediate);
    }

    protected void afterOutputShutdown() {
        assert getExecutor().isExecutorThread();
    }

    /**
     * Turns read registration on or off; with it off, onReadable is not expected to be driven.
     */
    protected final void setReadInterest(boolean isInterested) {
        assert getExecutor().isExecutorThread();

        data.setReadInterest(isInterested);
    }
}
