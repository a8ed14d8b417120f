package com.meldavex.rx.nio.buffer;

import com.meldavex.rx.nio.IOStatistics;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input buffer that reallocates its underlying buffer as more space is needed.
 * <p>
 * The byte order is propagated to any existing buffer as well as newly allocated buffers.
 */
public abstract class InputBuffer<Type extends BasicByteBuffer> {
    /**
     * Buffers start in WRITE mode. flip() moves to READ, and compact() or clear() return to WRITE.
     * Each operation checks the mode it needs through verifyMode.
     */
    public enum Mode {READ, WRITE};
    /**
     * 1024*1024 = 1,048,576 bytes, the minimum capacity of every buffer this class allocates.
     */
    static final int DEFAULT_BUFFER_SIZE = 1024*1024;
    
    private Mode mode = Mode.WRITE;

    @Nullable
    private Type buffer;
    private ByteOrder order;
    /**
     * Bytes requested by the last unsatisfied need(). compact() sizes the replacement buffer from
     * it, and put(InputBuffer) takes it over from the source.
     */
    private int bytesNeeded = 0;
    private IOStatistics statistics = null;
    
    public InputBuffer() {
        order = ByteOrder.BIG_ENDIAN;
    }

    /**
     *  Returns the current mode of this buffer.
     */
    public Mode getMode() {
        return mode;
    }

    /**
     * Returns the byte order of this buffer.
     */
    public ByteOrder order() {
        return order;
    }

    /**
     * Sets the byte order of this buffer.
     */
    public void order(ByteOrder order) {
        this.order = order;
        if (buffer != null) {
            buffer.order(order);
        }
    }

    /**
     * Returns the current 'position' of the underlying nio buffer, or zero if there is none.
     * <p>
     * Don't call this method unless you understand the relationship between buffer,
     * position, limit, etc and nio buffers.
     */
    public int position() {
        return buffer != null ? buffer.position() : 0;
    }

    /**
     * Returns the current 'limit' of the underlying nio buffer, or zero if there is none.
     * <p>
     * Don't call this method unless you understand the relationship between buffer,
     * position, limit, etc and nio buffers.
     */
    public int limit() {
        return buffer != null ? buffer.limit() : 0;
    }

    /**
     * Returns the number of bytes remaining in the underlying nio buffer.
     */
    public int remaining() {
        return buffer != null ? buffer.remaining() : 0;
    }

    /**
     * Returns the size of the underlying nio buffer.
     */
    public int capacity() {
        return buffer != null ? buffer.capacity() : 0;
    }

    /**
     * Valid only in WRITE mode, where position counts the bytes put since the last compact or
     * clear.
     */
    public boolean hasBeenWritten() throws IllegalStateException {
        verifyMode(Mode.WRITE);
        return position() > 0;
    }

    public void setStatistics(IOStatistics statistics) {
        this.statistics = statistics;
    }

    /**
     * Writes into this buffer from a source channel.
     */
    public final int put(ReadableByteChannel channel) throws IOException, IllegalStateException { 
        verifyMode(Mode.WRITE);
        // The first put allocates lazily at the default size. This path never grows an existing
        // buffer.
        if (buffer == null) {
            buffer = allocateBuffer(DEFAULT_BUFFER_SIZE);
            buffer.order(order);
        }
        
        final int result = buffer.put(channel);
        if(statistics != null) {
            statistics.bumpNumReads();
            if(result > 0) {
                // EOF (-1) is not a normal result and should not
                // be reflected in any statistics
                statistics.incrementBytesRead(result);
            }
        }
        
        return result;
    }

    /**
     * Writes into this buffer from a byte[].
     * <p>
     * Note that any non-Big Endian byte-ordering is NOT applied to this primitive array.
     */
    public final void put(byte[] data) throws IllegalStateException {
        verifyMode(Mode.WRITE);

        if (buffer == null) {
            buffer = allocateBuffer(Math.max(data.length, DEFAULT_BUFFER_SIZE));
            buffer.order(order);
        } else if (buffer.remaining() < data.length) {
            final Type newBuffer = allocateBuffer(Math.max(buffer.position() + data.length, DEFAULT_BUFFER_SIZE));
            newBuffer.order(order);
            // Flip so that only the bytes written so far, from zero to position, are copied. The
            // copy leaves newBuffer positioned after them, ready for the array.
            buffer.flip();
            if(statistics != null) {
                statistics.incrementBytesCompacted(buffer.remaining());
            }
            newBuffer.put(buffer);
            buffer.release();
            buffer = newBuffer;
        }
        buffer.put(data);

        if(statistics != null) {
            statistics.bumpNumReads();
            statistics.incrementBytesRead(data.length);
        }
    }

    /**
     * Moves the remaining contents of another buffer into this one.
     */
    public final void put(InputBuffer<Type> source) throws IllegalStateException {
        verifyMode(Mode.WRITE);
        // The source must already be flipped, and only its unread bytes are moved.
        source.verifyMode(Mode.READ);

        final int bytes = source.remaining();
        if(bytes > 0) {
            if(statistics != null) {
                statistics.bumpNumReads();
                statistics.incrementBytesRead(bytes);
            }
            
            if (buffer == null) {
                // Adopt the source's nio buffer instead of copying it. The source drops its
                // reference, so it will not release this buffer.
                buffer = source.buffer;
                source.buffer = null;
                // This actually releases some space in the receiving buffer
                // since we can now reuse the space at the beginning of the
                // buffer.
                buffer.compact();
            } else {
                // Grow when the unread source bytes exceed the space left. The capacity is the
                // bytes written plus the incoming bytes, at least the default.
                if (source.buffer.remaining() > buffer.remaining()) {
                    // We need a bigger buffer
                    final int size = Math.max(buffer.position() + source.buffer.remaining(), DEFAULT_BUFFER_SIZE);
                    final Type newBuffer = allocateBuffer(size);
                    newBuffer.order(order);
                    buffer.flip();
                    if(statistics != null) {
                        statistics.incrementBytesCompacted(buffer.remaining());
                    }
                    newBuffer.put(buffer);
                    buffer.release();
                    buffer = newBuffer;
                }
                buffer.put(source.buffer);
                source.buffer.release();
                source.buffer = null;
            }
        }
        
        // The pending need() size passes to this buffer even when no bytes moved, and the source's
        // is reset.
        bytesNeeded = source.bytesNeeded;
        source.bytesNeeded = 0;
    }

    public final void flip() throws IllegalStateException { 
        verifyMode(Mode.WRITE);
        if (buffer != null) buffer.flip();
        mode = Mode.READ;
    }

    /**
     * Returns the buffer if it has the requested number of bytes available. 
     * <p>
     * The buffer's position, limit, etc can be changed to read the data but it should be restored 
     * when done (e.g. rewind).
     * <p>
     * NOTE: If this method returns the nio buffer object, the application should take care to
     * not rely on the position, etc being zero. The only way to guarantee that is to immediately
     * call {@link #compact} so that the underlying buffer's position will not be reverted to its
     * current value.
     * 
     * @param bytes the number of bytes the caller must have available to proceed.
     * @return the wrapped nio buffer or null if more bytes are needed.
     * @throws IllegalStateException if called while in write mode.
     */
    @Nullable
    public final Type need(int bytes) throws IllegalStateException {
        verifyMode(Mode.READ);

        // Recorded before any check so that a later compact() can size a buffer that holds this
        // many bytes.
        bytesNeeded = bytes;
        if (buffer == null) {
            // With no buffer yet, allocate one big enough and flip it empty (position and limit
            // zero), so it reads as holding nothing and the call returns null.
            buffer = allocateBuffer(Math.max(bytesNeeded, DEFAULT_BUFFER_SIZE));
            buffer.order(order);
            buffer.flip();
        } else {
            // Enough unread bytes: clear the pending need and hand out the buffer itself.
            if (buffer.remaining() >= bytesNeeded) {
                bytesNeeded = 0;
                return buffer;
            } else if (buffer.capacity() - buffer.position() < bytesNeeded) {
                // We need a bigger buffer
                final Type newBuffer = allocateBuffer(Math.max(bytesNeeded, DEFAULT_BUFFER_SIZE));
                // The space from position to capacity is too small. The unread bytes are copied to
                // the start of a larger buffer, which is flipped so it stays readable with
                // position zero and limit at the copied count.
                newBuffer.order(order);
                if(statistics != null) {
                    statistics.incrementBytesCompacted(buffer.remaining());
                }
                newBuffer.put(buffer);
                newBuffer.flip();
                buffer.release();
                buffer = newBuffer;
            }
        }
        // Not enough bytes yet. bytesNeeded stays set, and the caller is expected to compact and
        // put more data.
        return null;
    }

    /**
     * Compact the buffer, keeping any unread bytes, and switch to write mode.
     */
    public final void compact() {
        // Does nothing in WRITE mode.
        if(mode == Mode.READ) {
            if(buffer != null) {
                // Fully consumed: drop the buffer, and the next put allocates a fresh one.
                if(buffer.remaining() == 0) {
                    buffer.release();
                    buffer = null;
                } else
                    if (buffer.position() > 0) {
                        // We're already past the old contents and are
                        // expecting new ones so we can allocate a new
                        // buffer.
                        // Make sure we can put the requested limit +1 into the buffer later.
                        final Type newBuffer = allocateBuffer(Math.max(DEFAULT_BUFFER_SIZE, bytesNeeded > 0 ? bytesNeeded+1 : buffer.remaining()+1));
                        // Example: with bytesNeeded 2,000,000 the new capacity is 2,000,001. With
                        // no pending need and 10 unread bytes, it is the default.
                        newBuffer.order(order);
                        if(statistics != null) {
                            statistics.incrementBytesCompacted(buffer.remaining());
                        }
                        // Copies the unread bytes to the start. newBuffer's position ends just
                        // after them, ready for more writes.
                        newBuffer.put(buffer);
                        buffer.release();
                        buffer = newBuffer;
                    } else {
                        // Nothing has been read yet, so reopen in place. The unread bytes stay
                        // from zero to the old limit, and writing continues after them up to
                        // capacity.
                        buffer.position(buffer.limit());
                        buffer.limit(buffer.capacity());
                    }
            }
            mode = Mode.WRITE;
        }
    }

    /**
     * Discards any buffered bytes and returns to WRITE mode whatever the current mode.
     */
    public final void clear() {
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
        mode = Mode.WRITE;
    }

    /**
     * Callers use the result without a null check and set its byte order themselves.
     */
    @NotNull
    protected abstract Type allocateBuffer(int size);
    
    private void verifyMode(final Mode expectedMode) throws IllegalStateException {
        if(mode != expectedMode) {
            // Use java's (somewhat) expensive stack trace feature to get the name of the method from which we were called.
            String method = Thread.currentThread().getStackTrace()[2].getMethodName();

            // Frame 0 is getStackTrace and frame 1 is verifyMode, so frame 2 names the public
            // method called in the wrong mode.
            throw new IllegalStateException("InputBuffer." + method + "() called in " + mode + " mode");
        }
    }
}
