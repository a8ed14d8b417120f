/*
 * Wraps a variable-length XInput 2 bit mask as its length in 4-byte units plus the raw bytes, and
 * answers bit queries on it. isBitSet is the single bit test; nextSetBit and lastOrdinal scan with
 * it, the iterator walks set bits through nextSetBit, and bitCount, toEnumSet and the debug output
 * build on those. The enum-based queries take bit n to mean the constant with ordinal n, so an
 * enum's declaration order must match the bit numbering.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XInput 2 bit mask of any length, such as an event mask, a button mask or a valuator mask.
 * Bit n is bit (n % 8) of byte n / 8, so bit numbers count up from the low bit of the first byte.
 * The mask length is kept in 4-byte units as on the wire. Iterating yields the numbers of the set
 * bits in increasing order.
 */
@DataTypeProtocol
public class RawSETofNUMBER_MASK implements Serializable, Iterable<Integer> {
    /**
     * Shared by every empty mask; a zero-length array has no elements to alter, so one instance
     * serves all.
     */
    @NotNull private static final byte[] NO_BYTES = new byte[0];

    /**
     * The mask length in 4-byte units.
     */
    @CARD16 public final int pMaskLen;

    @BYTE_ARRAY("that.pMaskLen * 4")
    @NotNull public final byte[] mask;

    /**
     * Takes the array as is, without copying it or comparing it with pMaskLen; isBitSet and the
     * scans go by mask.length, not pMaskLen.
     */
    public RawSETofNUMBER_MASK(int pMaskLen, @NotNull byte[] mask) {
        this.pMaskLen = pMaskLen;
        this.mask = mask;
    }

    /**
     * A mask holding the given bytes, its length rounded up to whole 4-byte units.
     */
    @NotNull
    public static RawSETofNUMBER_MASK build(@NotNull byte[] bytes) {
        // Example: 5 bytes give len (5 + 3) / 4 = 2 and a zero-padded copy of 8 bytes; 8 bytes
        // give len 2 and the caller's own array, not a copy; 0 bytes give len 0.
        int len = (bytes.length + 3) / 4;
        return new RawSETofNUMBER_MASK(len, bytes.length == len * 4 ? bytes : Arrays.copyOf(bytes, len * 4));
    }

    /**
     * A mask of length 0, with no bit set.
     */
    @NotNull
    public static RawSETofNUMBER_MASK empty() {
        return new RawSETofNUMBER_MASK(0, NO_BYTES);
    }

    public boolean isBitSet(int bit) {
        int index = bit >> 3;
        // The bit >= 0 test comes first, so a negative bit, whose index would also be negative,
        // returns false before any array access. Example: bit 10 is byte 1, tested with 1 << 2; a
        // bit past the last byte returns false.
        return bit >= 0 && index < mask.length && (mask[index] & (1 << (bit & 7))) != 0;
    }

    public boolean isBitSet(@NotNull Enum<?> e) {
        return isBitSet(e.ordinal());
    }

    public boolean isAnyBitSet(@NotNull Iterable<? extends Enum<?>> values) {
        for (Enum<?> e : values) {
            if (isBitSet(e.ordinal())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the number of set bits
     */
    public int bitCount() {
        int count = 0;
        for (byte b : mask) {
            // Masking with 0xFF stops sign extension, so a byte of 0x80 counts one bit rather than
            // the 25 bits of the negative int.
            count += Integer.bitCount(b & 0xFF);
        }
        return count;
    }

    /**
     * @return the lowest set bit number, or -1 when no bit is set
     */
    public int firstOrdinal() {
        return nextSetBit(0);
    }

    /**
     * @return the highest set bit number, or -1 when no bit is set
     */
    public int lastOrdinal() {
        // Scans downward from the top bit of the last byte, so an empty mask reads every byte
        // before returning -1.
        for (int bit = mask.length * 8 - 1; bit >= 0; bit--) {
            if (isBitSet(bit)) {
                return bit;
            }
        }
        return -1;
    }

    private int nextSetBit(int from) {
        for (int bit = from; bit < mask.length * 8; bit++) {
            if (isBitSet(bit)) {
                return bit;
            }
        }
        return -1;
    }

    /**
     * @return the constants of the enum whose ordinals are set; bits beyond the enum are left out
     */
    @NotNull
    public <E extends Enum<E>> EnumSet<E> toEnumSet(@NotNull Class<E> enumClass) {
        EnumSet<E> result = EnumSet.noneOf(enumClass);
        E[] constants = enumClass.getEnumConstants();
        for (int bit : this) {
            if (bit < constants.length) {
                result.add(constants[bit]);
            }
        }
        return result;
    }

    @NotNull
    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            // The first set bit is found when the iterator is created; each next then searches
            // from one past the bit it returns, which keeps the order increasing.
            private int next = nextSetBit(0);

            @Override
            public boolean hasNext() {
                return next >= 0;
            }

            @Override
            public Integer next() {
                if (next < 0) {
                    throw new NoSuchElementException();
                }
                int result = next;
                next = nextSetBit(next + 1);
                return result;
            }
        };
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        StringBuilder sb = new StringBuilder();
        for (int bit : this) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(bit);
        }
        // Example: bits 0 and 3 set in a one-unit mask give "len 1 [0 3]".
        t.description(name, "len " + pMaskLen + " [" + sb + ']');
    }

    public <E extends Enum<E>> void debugString(@NotNull ProtocolDebugBuilder t, String name, @NotNull Class<E> enumClass) {
        t.description(name, "len " + pMaskLen + ' ' + toEnumSet(enumClass));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawSETofNUMBER_MASK that = (RawSETofNUMBER_MASK) o;

        return pMaskLen == that.pMaskLen && Arrays.equals(mask, that.mask);
    }

    @Override
    public int hashCode() {
        return 31 * pMaskLen + Arrays.hashCode(mask);
    }
}
