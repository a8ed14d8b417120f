package com.meldavex.rx.xserver.dix.visual;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * Represents one channel (of R, G, B, or A) in a pixel definition.
 */
public class PixelChannel implements Serializable {
    public static final PixelChannel EMPTY = new PixelChannel(0);

    static final PixelChannel CHANNEL_BYTE_1 = new PixelChannel(0xff000000);
    static final PixelChannel CHANNEL_BYTE_2 = new PixelChannel(0xff0000);
    static final PixelChannel CHANNEL_BYTE_3 = new PixelChannel(0xff00);
    static final PixelChannel CHANNEL_BYTE_4 = new PixelChannel(0xff);

    /**
     * Shared instances that factory returns for exactly these masks. Any other mask gets a new
     * instance, so compare channels with equals, not ==.
     */
    private static final PixelChannel[] STANDARDS = {
        EMPTY,
        CHANNEL_BYTE_1, CHANNEL_BYTE_2, CHANNEL_BYTE_3, CHANNEL_BYTE_4,
    };

    /**
     * @param shiftedMask The mask including the shift. i.e. not required to be normalized.
     * @return channel   The specific channel.
     */
    @NotNull
    public static PixelChannel factory(final int shiftedMask) {
        for (PixelChannel standard : STANDARDS) {
            if (standard.mask == shiftedMask) {
                return standard;
            }
        }
        // A mask whose set bits are not contiguous makes the constructor throw
        // IllegalArgumentException.
        return new PixelChannel(shiftedMask);
    }

    /**
     * Please use the factory instead.
     *
     * @param shiftedMask The 32-bit mask, with any non shift bits zeroed.
     */
    PixelChannel(int shiftedMask) {
        mask = shiftedMask;
        // Fields are set before the check because it reads bits. For example, 0xff00 gives shift 8
        // and bits 0xff.
        shift = maskOffset(shiftedMask);
        // The unsigned shift keeps a top-byte mask positive: 0xff000000 >>> 24 is 0xff, where >>
        // would give -1.
        bits = shiftedMask >>> shift;
        assertContiguousBits();
    }

    /**
     * @param shiftedMask The possibly shifted mask. Does not have to be in lowest-order bits.
     * @return offset  The lowest order non-zero bit index. i.e. number of bits that mask must be shifted right before masking
     *      bits. If the input is zero, then returns zero.
     */
    public static int maskOffset(final int shiftedMask) {
        // numberOfTrailingZeros(0) is 32, so a zero mask is mapped to offset 0 here.
        return shiftedMask==0 ? 0 : Integer.numberOfTrailingZeros(shiftedMask);
    }

    /**
     *
     * @param bits     The maximum value of a pixel channel. For example, if a channel stores 2 bits, pixels in the range {0,1,2,3}
     *                 are stored, but no other values are allowed.
     * @param shift    The index of the lowest bit that is set. For example, if two binary zeros precede any one
     *                 bits, then the shift is 2.
     */
    public PixelChannel(final int bits, final int shift) {
        this.bits = bits;
        this.shift = shift;
        mask = bits<<shift;
        assertContiguousBits();
    }

    /**
     * hiBit >>> (count - 1) equals loBit only when no gap lies between the highest and lowest set
     * bits. Subtraction binds tighter than the shift. For 0b0110, 4 >>> 1 == 2 and it passes. For
     * 0b0101, 4 >>> 1 == 2 != 1 and it throws. Zero always passes.
     */
    private void assertContiguousBits() {
        final int hiBit = Integer.highestOneBit(bits);
        final int loBit = Integer.lowestOneBit(bits);
        if (hiBit!=0 && (hiBit>>>getBitCount()-1)!=loBit) {
            throw new IllegalArgumentException("The mask must have contiguous bits set: "+Integer.toHexString(mask));
        }
    }



    private final int bits;
    private final int shift;
    private final int mask;

    /**
     * @return bits The maximum value of a pixel channel. For example, if a channel stores 2 bits, pixels
     *         in the range {0,1,2,3} are stored, but no other values are allowed.
     */
    public final int getBits() {
        return bits;
    }

    /**
     * @return mask The mask used for the channel, after shifting.
     */
    public final int getMask() {
        return mask;
    }

    /**
     * @return shift   The index of the lowest bit that is set. It is therefore also the number of preceding zero-bits,
     *         if any. It is also the number of right-shifting bits that are required to line up with the first
     *         possibly set bit of {@link #getBits() maximum}.
     */
    public final int getShift() {
        return shift;
    }

    /**
     * @param that     The other object.
     * @return same    True if and only if bits, mask, and shift are equal.
     */
    @Override
    public boolean equals(@Nullable Object that) {
        if (this == that) {
            return true;
        }
        if (that==null || getClass() != that.getClass()) {
            return false;
        }

        PixelChannel that1 = (PixelChannel) that;

        if (bits != that1.bits) {
            return false;
        }
        if (mask != that1.mask) {
            return false;
        }
        if (shift != that1.shift) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = bits;
        result = 31 * result + shift;
        result = 31 * result + mask;
        return result;
    }

    /**
     * The number of bits set in this channel. For example, this returns 1 for a field that only has bit 0 set.
     *
     * @return field   The maximum bit position plus one.
     */
    public final int getBitCount() {
        return Integer.bitCount(bits);
    }

    /**
     * @return values  The number of values represented by this channel. This is the maximum value, plus 1. For example,
     *         the number of values represented by a 3-bit integer is 8.
     */
    public final int getNValues() {
        // An empty channel has zero values, not one. Bits 0b111 gives 8. A full 32-bit mask has
        // bits -1, so this returns 0.
        return bits==0 ? 0 : bits+1;
    }

    /**
     * Returns true if and only if {@link #getBits() the bits} are equal.
     *
     * @param that     The necessary PixelChannel
     * @return compat  True if and only if {@link #getBits() the bits} are equal.
     */
    public boolean isCompatible(PixelChannel that) {
        // Only the width is compared, not the position, so masks 0xff and 0xff0000 are compatible.
        // A null argument throws NullPointerException.
        return getBits() == that.getBits();
    }

    /**
     * @return empty   True if this PixelChannel has no channel.
     */
    public final boolean isEmpty() {
        return bits==0;
    }

    @Override
    public String toString() {
        return String.format("Channel 0x%s", Integer.toHexString(mask));
    }
}
