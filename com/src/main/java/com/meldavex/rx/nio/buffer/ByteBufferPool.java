/*
 * Contract for lending ByteBuffers by requested capacity and taking them back.
 */
package com.meldavex.rx.nio.buffer;

import java.nio.ByteBuffer;

public interface ByteBufferPool 
{
    ByteBuffer checkOut(final int capacity);
    void checkIn(final ByteBuffer byteBuffer);
}
