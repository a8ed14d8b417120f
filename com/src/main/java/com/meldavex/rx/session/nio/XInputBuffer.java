/*
 * Input buffer whose storage chunks are XByteBuffer instances, big-endian unless told otherwise;
 * the copying constructor sets the byte order before copying, so the data is read the same way as
 * in the source.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.InputBuffer;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public final class XInputBuffer extends InputBuffer<XByteBuffer>
{
    public XInputBuffer()
    {
        this(ByteOrder.BIG_ENDIAN);
    }

    public XInputBuffer(ByteOrder byteOrder)
    {
        order(byteOrder);
    }

    public XInputBuffer(InputBuffer<XByteBuffer> source)
    {
        order(source.order());
        put(source);
    }

    @NotNull @Override protected XByteBuffer allocateBuffer(int size)
    {
        return new XByteBuffer(size);
    }
}
