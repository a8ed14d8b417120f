/*
 * Exposes a byte array as storage with one byte per unit, so offsets index bytes directly.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.bytes;

import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ByteToByteAccessor implements IStorageAccessor {
    protected final byte[] bytes;

    public ByteToByteAccessor(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Two accessors are equal only when they are the same class with equal array contents, so
        // a subclass instance never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        ByteToByteAccessor that = (ByteToByteAccessor) o;

        return Arrays.equals(bytes, that.bytes);

    }

    @Override
    public int hashCode() {
        return bytes != null ? Arrays.hashCode(bytes) : 0;
    }

    @Override
    public int get(int offset) {
        //bytes are signed in java, read them as unsigned
        return SurfaceBuffer.byteAsInt(bytes[offset]);
    }

    @Override
    public void put(int offset, int val) {
        // Only the low eight bits are kept: putting 0x1FF stores 0xFF, which get then returns as
        // 255.
        bytes[offset] = (byte)val;
    }

    @Override
    public int capacity() {
        // Capacity counts bytes, matching the one-byte unit.
        return bytes.length;
    }

    @NotNull
    @Override
    public UnitSize getRawSize() {
        return UnitSize.BYTE;
    }

    @Override
    public Object getRawData() {
        return bytes;
    }
}
