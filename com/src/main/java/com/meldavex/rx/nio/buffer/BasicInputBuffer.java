/*
 * InputBuffer whose storage chunks are BasicByteBuffers, each taken from the direct pool through
 * allocateBuffer.
 */
package com.meldavex.rx.nio.buffer;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public final class BasicInputBuffer extends InputBuffer<BasicByteBuffer>
{
	public BasicInputBuffer()
	{
		super();
	}

	@SuppressWarnings ("unused")
    public BasicInputBuffer(final ByteOrder endian)
	{
		super();
        order(endian);
	}

	/**
	 * Byte order is copied from inputBuffer before its contents are put in.
	 */
	public BasicInputBuffer(@NotNull final InputBuffer<BasicByteBuffer> inputBuffer)
	{
		super();
        order(inputBuffer.order());
        put(inputBuffer);
	}
	@Override
	@NotNull
	protected BasicByteBuffer allocateBuffer(final int capacity) 
	{
		return new BasicByteBuffer(capacity);
	}
}
