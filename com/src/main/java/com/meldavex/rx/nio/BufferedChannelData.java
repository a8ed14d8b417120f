/*
 * Holds the per-channel read and write state: the input and output buffers, a shutdown flag for
 * each direction, and whether the channel currently has read or write interest registered.
 * onReadable fills the input buffer from the channel, flips it and lets the accessor consume it,
 * then compacts it again; onWritable and flushChannel drain the output buffer and turn write
 * interest on or off. Input and output shut down independently, each firing its accessor hook and
 * events once, and checkForClosed finishes the close when both are down. Behaviour that belongs to
 * the owner is reached only through the BufferedChannelDataAccessor callbacks.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.SystemProperties;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BufferedChannelData<BufferType extends BasicByteBuffer> {
    /**
     * Read once when the class loads, so changing the system property later has no effect.
     */
    protected static final boolean LOOPED_READ = SystemProperties.LoopedRead.isTrue();

    private final NioChannel channel;
    private final NioExecutor executor;
    private final Logger logger;
    private final IOStatistics statistics;
    private final BufferedChannelDataAccessor accessor;

    @NotNull
    private final InputBuffer<BufferType> inputBuffer;
    private boolean inputShutdown;
    private boolean registeredForRead;

    @NotNull
    private final OutputBuffer<BufferType> outputBuffer;
    private boolean outputShutdown;
    private boolean registeredForWrite;

    /**
     * Latched the first time both directions are down, so the close sequence in checkForClosed
     * runs at most once.
     */
    private boolean inputAndOutputShutdown;
    @Nullable
    private Future<Void> forceOutputShutdown;

    @NotNull
    private final ChannelReader reader;
    @NotNull
    private final ChannelWriter writer;

    BufferedChannelData(@NotNull NioChannel channel,
                        @NotNull InputBuffer<BufferType> inputBuffer,
                        @NotNull OutputBuffer<BufferType> outputBuffer,
                        @NotNull Logger logger,
                        @NotNull ChannelReader reader,
                        @NotNull ChannelWriter writer,
                        @NotNull IOStatistics statistics,
                        @NotNull BufferedChannelDataAccessor accessor) {
        this.channel = channel;
        this.logger = logger;
        this.inputBuffer = inputBuffer;
        this.outputBuffer = outputBuffer;
        this.reader = reader;
        this.writer = writer;
        this.statistics = statistics;
        this.accessor = accessor;

        this.executor = channel.getExecutor();
        this.inputBuffer.setStatistics(this.statistics);
        this.outputBuffer.setStatistics(this.statistics);

        // onReadable begins by putting channel data into the buffer, so a buffer handed over in
        // read mode is compacted first to make it ready to receive while keeping its unread bytes.
        if (inputBuffer.getMode() == InputBuffer.Mode.READ) {
            inputBuffer.compact();
        }
    }

    protected void onReadable() {
        // Counted on every readable callback, even when input is already shut down and the read is
        // skipped.
        statistics.bumpNumSelects();
        try {
            if (!inputShutdown) {
                boolean keepReading;
                do {
                    // The checks below treat -1 as end of stream and 0 as nothing read.
                    int bytesRead = inputBuffer.put(channel);
                    if (bytesRead > 0) {
                        logger.trace("Read {} bytes from {}", bytesRead, channel);
                    }

                    // The buffer is flipped and offered to the accessor only when it holds written
                    // bytes; read() may consume part of them and leave an incomplete request
                    // behind.
                    if (inputBuffer.hasBeenWritten()) {
                        inputBuffer.flip();

                        int remaining = inputBuffer.remaining();
                        accessor.read();
                        // Progress is found by comparing remaining before and after read(): for
                        // example 40 before and 12 after means 28 bytes were consumed, which
                        // allows another pass when looped reads are on.
                        boolean hadMotion = remaining != inputBuffer.remaining();

                        // Keep reading only if looped reads are enabled and the last pass consumed some data
                        keepReading = LOOPED_READ && hadMotion;

                        // Compacting moves any leftover bytes to the front and makes the buffer
                        // writable again for the next put.
                        inputBuffer.compact();

                        // At end of stream, bytes that read() could not use can never be
                        // completed, so input is shut down and shutdownInput's clear drops them.
                        if (bytesRead == -1 && inputBuffer.hasBeenWritten() && !hadMotion) {
                            logger.info("Discarding {} bytes of an incomplete X protocol request because the input " +
                                    "channel has closed", remaining);
                            shutdownInput();
                        }
                    } else {
                        keepReading = false;
                    }

                    if (!inputShutdown) {
                        // If we failed to read anything and we have a full buffer, something is really broken
                        if (bytesRead == 0 && inputBuffer.hasBeenWritten() && inputBuffer.remaining() == 0) {
                            throw new IOException("No free space in the input buffer!");
                        }

                        // End of stream with nothing left over shuts input down here; if bytes
                        // remain but read() made progress, input stays open so a later pass can
                        // consume them.
                        if (bytesRead == -1 && !inputBuffer.hasBeenWritten()) {
                            shutdownInput();
                        }
                    }
                } while (keepReading && registeredForRead);

                // postRead runs once per callback after the loop, whether or not anything was
                // read.
                accessor.postRead();
            } else {
                logger.debug("Skipping read due to input shutdown");
            }
        } catch (IOException e) {
            logger.debug("Closing client due to read failure: {}", e.getMessage());
            // Any I/O failure, including the full-buffer IOException above, closes the client
            // through the accessor and passes the cause along.
            accessor.close(e);
        } catch (Throwable e) {
            logger.error("Unhandled exception reading from channel", e);
            accessor.close(e);
        }
    }

    protected void onWritable() {
        try {
            if (!outputShutdown) {
                int bytesWritten = outputBuffer.get(channel);
                if (bytesWritten > 0) {
                    logger.trace("Wrote {} bytes to {}", bytesWritten, channel);
                }

                if (outputBuffer.isEmpty()) {
                    // Once the buffer is drained, the writer is unset so no further write
                    // callbacks are requested.
                    setWriteInterest(false);
                }
            }
        } catch (IOException e) {
            logger.debug("Closing client due write failure: {}", e.getMessage());
            accessor.close(e);
        } catch (Throwable e) {
            logger.error("Unhandled exception writing to channel", e);
            accessor.close(e);
        }
    }

    protected void flushChannel() {
        // Try writing directly first; register for write interest only if data is left over.
        try {
            // Skipped while write interest is already registered, leaving pending data to the
            // registered writer; write interest is added only when a direct write leaves bytes
            // behind.
            if (!outputShutdown && !registeredForWrite) {
                int bytesWritten = outputBuffer.get(channel);
                if (bytesWritten > 0) {
                    logger.trace("Wrote {} bytes to {}", bytesWritten, channel);
                }

                if (!outputBuffer.isEmpty()) {
                    setWriteInterest(true);
                }
            }
        } catch (IOException e) {
            logger.debug("Closing client due write failure: {}", e.getMessage());
            accessor.close(e);
        }
    }

    // Note: Closed is the state of both input and output being shutdown
    public final boolean isClosed() {
        return isInputShutdown() && isOutputShutdown();
    }

    /**
     * Input shuts down at once; output goes through the accessor with the same force flag.
     */
    protected final void closeImpl(boolean force) {
        shutdownInput();
        accessor.shutdownOutput(force);
    }

    private void checkForClosed() {
        // The three flag checks make the sequence run once, only after both directions are down:
        // accessor hook and async event first, then the channel is closed, then sync listeners
        // fire and statistics are unregistered.
        if (!inputAndOutputShutdown && inputShutdown && outputShutdown) {
            inputAndOutputShutdown = true;
            accessor.closed();
            accessor.fireClosedAsync();

            NioCloser.close(channel);

            accessor.fireClosedSync();
            statistics.unregister();
            logger.debug("Client closed ({})", channel);
        }
    }

    /**
     * Scheduled 10 seconds after a deferred shutdown, so data that never drains cannot keep output
     * open indefinitely.
     */
    private class ForceShutdownOutput implements Runnable {
        @Override
        public void run() {
            accessor.shutdownOutput(true);
        }
    }

    @Nullable
    protected final InputBuffer<BufferType> getInputBuffer() {
        // Returns null after input shutdown, when the buffer has been cleared.
        return (inputShutdown) ? null : inputBuffer;
    }

    protected final boolean isInputShutdown() {
        return inputShutdown;
    }

    protected final void shutdownInput() {
        if (!inputShutdown) {
            logger.debug("Shutting down input channel: {}", channel);
            // Read interest is dropped before the flag is set, because setReadInterest does
            // nothing once inputShutdown is true.
            setReadInterest(false);
            inputShutdown = true;
            try {
                channel.shutdownInput();
            } catch (IOException ignore) {
                // Ignore. Will check for closed later
            }
            inputBuffer.clear();

            accessor.afterInputShutdown();
            accessor.fireInputShutdownAsync();
            accessor.fireInputShutdownSync();
            // Completes the whole close if output was already down.
            checkForClosed();
        }
    }

    @Nullable
    protected final OutputBuffer<BufferType> getOutputBuffer() {
        return (outputShutdown) ? null : outputBuffer;
    }

    protected final boolean isOutputShutdown() {
        return outputShutdown;
    }

    protected final void shutdownOutputImpl(boolean force) {
        // A non-forced shutdown flushes once first, so data that writes straight through can empty
        // the buffer and allow an immediate shutdown.
        if (!outputShutdown && !force) {
            // Flush one final time to give the output a chance to drain.
            accessor.flush();
        }

        if (!outputShutdown) {
            // Shut down now if nothing is left to send or the shutdown is forced; otherwise schedule a forced one.
            if (outputBuffer.isEmpty() || force) {
                logger.debug("Shutting down output channel: {}", channel);
                // As with input, interest is removed before the flag is set, since
                // setWriteInterest does nothing after outputShutdown is true.
                setWriteInterest(false);
                outputShutdown = true;
                try {
                    channel.shutdownOutput();
                } catch (IOException ignore) {
                    // Ignore. Will check for closed later
                }
                outputBuffer.clear();
                if (forceOutputShutdown != null) {
                    // cancel(false) stops a shutdown that has not started but does not interrupt
                    // one already running.
                    forceOutputShutdown.cancel(false);
                    forceOutputShutdown = null;
                }

                accessor.afterOutputShutdown();
                accessor.fireOutputShutdownAsync();
                accessor.fireOutputShutdownSync();
                checkForClosed();
            } else if (forceOutputShutdown == null) {
                logger.debug("Deferring output channel shutdown: {}", channel);
                forceOutputShutdown = executor.submit(new ForceShutdownOutput(), null, 10, TimeUnit.SECONDS);
            }
        }
    }

    protected final void setReadInterest(boolean set) {
        // Does nothing when input is down or the requested state already holds, so the throttle
        // counters count only real changes.
        if (!inputShutdown && (set != registeredForRead)) {
            registeredForRead = set;
            try {
                if (registeredForRead) {
                    statistics.bumpReadUnthrottleCount();
                    channel.setReader(reader, true);
                } else {
                    statistics.bumpReadThrottleCount();
                    channel.setReader(null, false);
                }
            } catch (ClosedChannelException ignore) {
                // The flag has already taken the new value, even though the closed channel refused
                // the change.
                if (set) {
                    logger.warn("Failed to add read interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove read interest because the channel is closed");
                }
            }
        }
    }

    private void setWriteInterest(boolean set) {
        // Same rules as setReadInterest: no change after output shutdown or when the state already
        // matches, and the flag keeps the new value if the channel is closed.
        if (!outputShutdown && (set != registeredForWrite)) {
            registeredForWrite = set;
            try {
                if (registeredForWrite) {
                    statistics.bumpWriteUnthrottleCount();
                    channel.setWriter(writer);
                } else {
                    statistics.bumpWriteThrottleCount();
                    channel.setWriter(null);
                }
            } catch (ClosedChannelException ignore) {
                if (set) {
                    logger.warn("Failed to add write interest because the channel is closed");
                } else {
                    logger.debug("Failed to remove write interest because the channel is closed");
                }
            }
        }
    }

    public boolean isRegisteredForWrite() {
        return registeredForWrite;
    }

    public boolean isRegisteredForRead() {
        return registeredForRead;
    }
}
