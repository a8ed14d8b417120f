package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.nio.IOStatistics;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;

import org.jetbrains.annotations.Nullable;

/**
 * Buffer used to receive data for writing to channels.
 * <p>
 * A new byte-buffer is allocated and the current one scheduled (for delivery to a channel) whenever
 * {@link #need} is called with a value larger than the remaining bytes. The new buffer's size will be
 * the larger of the requested bytes and the default size.
 * <p>
 * Adding a buffer (via {@link #add}) schedules the current buffer followed by the added buffer.
 * <p>
 * During channel-writes, buffers are currently scheduled and delivered one at a time. No attempt is made
 * to create a vector of buffers that can be delivered via a single write.
 */
public abstract class OutputBuffer<Type extends BasicByteBuffer> {

    /**
     * 16 * 1024 = 16,384 bytes, used by the constructors that take no size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    private final int defaultSize;
    /**
     * Buffers here are flipped (read mode) and are sent strictly in order. currentBuffer is still
     * in write mode.
     */
    private final LinkedList<Type> scheduledBuffers = new LinkedList<>();

    private ByteOrder order;

    @Nullable
    private Type currentBuffer;

    @Nullable
    private IOStatistics statistics;


    public OutputBuffer() {
        this(DEFAULT_BUFFER_SIZE, ByteOrder.BIG_ENDIAN);
    }

    public OutputBuffer(ByteOrder order) {
        this(DEFAULT_BUFFER_SIZE, order);
    }

    public OutputBuffer(int defaultSize, ByteOrder order) {
        this.defaultSize = defaultSize;
        this.order = order;
        statistics = null;
    }

    public ByteOrder order() {
        return order;
    }
    /**
     * Applies to buffers allocated after the call. The current and scheduled buffers keep their
     * order until get(OutputBuffer) changes it.
     */
    public void order(ByteOrder order) {
        this.order = order;
    }

    /**
     * Returns the number of bytes that have been buffered but not yet sent to the channel.
     *
     * NOTE: This method loops through all scheduled buffers, so caution should be used
     * when calling it frequently.
     *
     * @return the number of bytes awaiting send to peer.
     */
    public int getSize() {
        int size = 0;
        // The current buffer is still in write mode, so its position is its byte count. Scheduled
        // buffers are flipped, so their remaining is.
        if (currentBuffer != null) {
            size += currentBuffer.position();
        }
        for (Type buffer: scheduledBuffers) {
            size += buffer.remaining();
        }
        return size;
    }

    /**
     * Returns the current buffer (if it has the requested number of bytes available) or
     * allocates a new current buffer. Any previously current buffer will be scheduled for
     * writing and unallocated bytes will be discarded.
     */
    public Type need(int bytes) {
        // A current buffer too small for the request is flipped and queued as is, and its unused
        // space is never filled. The replacement is at least defaultSize. Example: need(20000)
        // with the 16,384 default allocates 20,000.
        if (currentBuffer != null && currentBuffer.remaining() < bytes) {
            currentBuffer.flip();
            scheduledBuffers.add(currentBuffer);
            currentBuffer = null;
        }
        if (currentBuffer == null) {
            currentBuffer = allocateBuffer(Math.max(bytes, defaultSize));
            currentBuffer.order(order);
        }
        return currentBuffer;
    }

    public void add(Type buffer) {
        if (currentBuffer != null) {
            currentBuffer.flip();
            scheduledBuffers.add(currentBuffer);
            currentBuffer = null;
        }
        // The caller keeps its own reference. The extra reference is dropped by release() once the
        // buffer is sent or cleared.
        buffer.addRef();
        scheduledBuffers.add(buffer);
    }

    public int get(WritableByteChannel channel) throws IOException {
        int writes = 0;
        int bytesWritten = 0;
        // Stop at the first buffer the channel did not fully take, so bytes never go out of order.
        while (!scheduledBuffers.isEmpty()) {
            final BasicByteBuffer buffer = scheduledBuffers.getFirst();
            bytesWritten += buffer.get(channel);
            ++writes;
            if (buffer.remaining() == 0) {
                scheduledBuffers.removeFirst().release();
            } else {
                break;
            }
        }
        // The current buffer is sent only once the queue is empty. If it is only partly sent, it
        // is queued already flipped, so the next need() starts a new buffer instead of writing
        // after unsent bytes.
        if (scheduledBuffers.isEmpty() && currentBuffer != null) {
            currentBuffer.flip();
            bytesWritten += currentBuffer.get(channel);
            ++writes;
            if (currentBuffer.remaining() > 0) {
                scheduledBuffers.add(currentBuffer);
            } else {
                currentBuffer.release();
            }
            currentBuffer = null;
        }
        // writes counts every write attempt, including ones that moved zero bytes.
        incrementStatistics(writes, bytesWritten);
        return bytesWritten;
    }

    private void incrementStatistics(int writes, int bytesWritten) {
        if(statistics != null) {
            statistics.incrementNumWrites(writes);
            statistics.incrementBytesWritten(bytesWritten);
        }
    }

    /**
     * Removes bytes from this buffer into a byte array.
     *
     * @return the number of bytes removed.
     */
    public int get(byte[] data) {
        int writes = 0;
        int bytesWritten = 0;
        while (!scheduledBuffers.isEmpty()) {
            final BasicByteBuffer buffer = scheduledBuffers.getFirst();
            // Copy no more than the space left in data. Example: a 100-byte array with queued
            // buffers of 60 and 80 bytes takes 60, then 40, leaving 40 queued.
            final int count = Math.min(buffer.remaining(), data.length - bytesWritten);
            buffer.get(data, bytesWritten, count);
            bytesWritten += count;
            ++writes;
            if (buffer.remaining() == 0) {
                scheduledBuffers.removeFirst().release();
            } else {
                break;
            }
        }
        if (scheduledBuffers.isEmpty() && currentBuffer != null) {
            currentBuffer.flip();
            final int count = Math.min(currentBuffer.remaining(), data.length - bytesWritten);
            currentBuffer.get(data, bytesWritten, count);
            bytesWritten += count;
            ++writes;
            if (currentBuffer.remaining() > 0) {
                scheduledBuffers.add(currentBuffer);
            } else {
                currentBuffer.release();
            }
            currentBuffer = null;
        }
        incrementStatistics(writes, bytesWritten);
        return bytesWritten;
    }

    /**
     * Removes bytes from this buffer and transfers them into another buffer.
     *
     * @param destination the buffer into which bytes are transferred.
     * @return the number of bytes transferred into destination.
     */
    public int get(OutputBuffer<Type> destination) {
        // Counted before moving, since getSize() reads this buffer's queue.
        final int bytes = getSize();
        if (bytes > 0) {
            // Buffers move by reference without copying and take the destination's byte order.
            // The destination's current buffer is scheduled first, so they queue after all of
            // its pending bytes.
            if (destination.currentBuffer != null) {
                destination.currentBuffer.flip();
                destination.scheduledBuffers.add(destination.currentBuffer);
                destination.currentBuffer = null;
            }
            for (Type buffer: scheduledBuffers) {
                buffer.order(destination.order());
                destination.scheduledBuffers.add(buffer);
            }
            scheduledBuffers.clear();
            if (currentBuffer != null) {
                currentBuffer.flip();
                currentBuffer.order(destination.order());
                destination.scheduledBuffers.add(currentBuffer);
                currentBuffer = null;
            }
        }

        return bytes;
    }

    /**
     * Returns true if this buffer has nothing waiting to send to the channel.
     */
    public boolean isEmpty() {
        return currentBuffer == null && scheduledBuffers.isEmpty();
    }

    /**
     * Releases every buffer, including added ones whose reference addRef took.
     */
    public void clear() {
        if (currentBuffer != null) {
            currentBuffer.release();
            currentBuffer = null;
        }
        for (Type buffer: scheduledBuffers) {
            buffer.release();
        }
        scheduledBuffers.clear();
    }

    /**
     * Subclasses must be able to allocate an instance of the nio-buffer type with the requested
     * capacity and a position of zero.
     *
     * @param size the capacity of the buffer.
     */
    protected abstract Type allocateBuffer(int size);

    public void setStatistics(@Nullable IOStatistics statistics) {
        this.statistics = statistics;
    }
}
