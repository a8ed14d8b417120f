/*
 * Reads and writes the byte array as little-endian ints through an IntBuffer view that shares the
 * array, so offsets count ints: bytes 01 02 03 04 at offset 0 read as 0x04030201.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.jetbrains.annotations.NotNull;

public class ByteToIntAccessorLSB extends ByteToIntAccessor {
    private final IntBuffer buffer;

    public ByteToIntAccessorLSB(@NotNull byte[] bytes) {
        super(bytes);
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
    }

    @Override
    public int get(int offset) {
        return buffer.get(offset);
    }

    @Override
    public void put(int offset, int val) {
        buffer.put(offset, val);
    }
}
