package com.meldavex.ssh.client;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool of buffers
 */
public class ByteBufferPool {
    /**
     * The default size of the blocks (bytes)
     */
    private static final int DEFAULT_BLOCK_SIZE = 1024;

    /**
     * The list of blocks not currently in use
     */
    private final List blocks = new ArrayList();

    /**
     * The size of the blocks (bytes)
     */
    private final int blockSize;

    /**
     * Constructor
     */
    public ByteBufferPool() {
        // Blocks default to 1024 bytes.
        this(DEFAULT_BLOCK_SIZE);
    }

    /**
     * Constructor
     *
     * @param blockSize The size of the blocks (bytes)
     */
    public ByteBufferPool(int blockSize) {
        // Not checked here. A negative size only fails later, when acquireBuffer calls
        // ByteBuffer.allocateDirect, which throws IllegalArgumentException.
        this.blockSize = blockSize;
    }

    /**
     * Get the block size
     *
     * @return int The size of the blocks (bytes)
     */
    public final int getBlockSize() {
        // Only buffers this pool allocates are sure to have this capacity. releaseBuffer pools any
        // buffer it is given.
        return blockSize;
    }

    /**
     * Acquire a buffer from the pool.
     *
     * @return ByteBuffer The buffer
     */
    public final synchronized ByteBuffer acquireBuffer() {
        // Is there anything in blocks?
        if(blocks.isEmpty()) {
            // No, allocate one.
            return ByteBuffer.allocateDirect(blockSize);
        } else {
            // Pop the buffer off of the list
            return (ByteBuffer)blocks.remove(blocks.size() - 1);
        }
    }

    /**
     * Release a buffer to the pool
     *
     * @param buffer The buffer to release.
     */
    public final synchronized void releaseBuffer(ByteBuffer buffer) {
        // Clear it out
        buffer.clear();
        // Add it to the block list
        blocks.add(buffer);
    }
}
