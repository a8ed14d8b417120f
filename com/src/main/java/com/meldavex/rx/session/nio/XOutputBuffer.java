/*
 * Output buffer whose storage chunks are XByteBuffer instances; the no-argument constructor keeps
 * the superclass defaults for size and byte order.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;

import java.nio.ByteOrder;

public final class XOutputBuffer extends OutputBuffer<XByteBuffer>
{
    public XOutputBuffer()
    {
    }

    public XOutputBuffer(int size, ByteOrder order)
    {
        super(size, order);
    }

    @Override
    protected XByteBuffer allocateBuffer(int size) {
        return new XByteBuffer(size);
    }
}
