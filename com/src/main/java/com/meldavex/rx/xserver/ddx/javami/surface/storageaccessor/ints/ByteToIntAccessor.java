/*
 * Base for accessors that view a byte array as 32-bit ints, four bytes per unit. The factory
 * chooses the concrete class from the image byte order and depth. Subclasses supply get and put in
 * their own byte order, while this class holds the array, checks its length and reports capacity
 * in ints.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints;

import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Override data array to be able to access byte data as integers.
 */
public abstract class ByteToIntAccessor implements IStorageAccessor {
    public static final int INT_TO_BYTE_SHIFT = 2; //4 bytes per int
    /**
     * Masks selecting the second, third and fourth most significant byte of an int.
     */
    public static final int MSB_BYTE_2 = 0x00FF0000;
    public static final int MSB_BYTE_3 = 0x0000FF00;
    public static final int MSB_BYTE_4 = 0x000000FF;

    protected final byte[] bytes;

    /**
     * LSBFirst picks the nibble accessor at depth 4 and the little-endian int accessor at any
     * other depth. MSBFirst, and any other order, gets the big-endian accessor regardless of
     * depth.
     */
    public static IStorageAccessor factory(@NotNull IImageFormats imageFormats, byte[] bytes, int depth) {
        IStorageAccessor result;

        // nibble or byte access
        switch (imageFormats.getImageByteOrder()) {
            case LSBFirst:
                if (4 == depth) {
                    result = new NibbleToIntAccessorLSB(bytes);
                } else {
                    result = new ByteToIntAccessorLSB(bytes);
                }
                break;

            case MSBFirst:
            default:
                result = new ByteToIntAccessorMSB(bytes);
                break;
        }
        return result;
    }

    public ByteToIntAccessor(byte[] bytes) {
        this.bytes = bytes;
        // A length such as 10 bytes is rejected because it would leave a partial int; an empty
        // array passes and has capacity zero.
        if (bytes.length % 4 != 0) {
            throw new IllegalArgumentException("Byte array length must be a multiple of 4 bytes");
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ByteToIntAccessor that = (ByteToIntAccessor) o;

        return Arrays.equals(bytes, that.bytes);

    }

    @Override
    public int hashCode() {
        return bytes != null ? Arrays.hashCode(bytes) : 0;
    }

    @Override
    public int capacity() {
        // Shifting right by two divides by four, so 16 bytes give a capacity of 4 ints.
        return bytes.length >> INT_TO_BYTE_SHIFT;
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
