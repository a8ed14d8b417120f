/*
 * OutputBuffer whose chunks are pooled BasicByteBuffers created by allocateBuffer.
 */
package com.meldavex.rx.nio.buffer;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public final class BasicOutputBuffer extends OutputBuffer<BasicByteBuffer> 
{
    public BasicOutputBuffer() 
    {
        super();
    }

    public BasicOutputBuffer(final ByteOrder order) 
    {
        super(order);
    }

    /**
     * The order is copied first; then this buffer is handed to outputBuffer.get.
     */
    public BasicOutputBuffer(@NotNull final OutputBuffer<BasicByteBuffer> outputBuffer) 
    {
        super();
        order(outputBuffer.order());
        outputBuffer.get(this);    
    }

    @Override
    protected BasicByteBuffer allocateBuffer(final int capacity) 
    {
        return new BasicByteBuffer(capacity);
    }
}
