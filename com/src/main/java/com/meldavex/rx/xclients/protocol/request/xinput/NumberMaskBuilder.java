/*
 * Collects bits in a BitSet through the add overloads and, in build, copies them into a byte array
 * padded to whole 32-bit units, returned together with the unit count.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;

import java.util.BitSet;
import java.util.Collection;

/**
 * Builds an XInput2 number mask from enum constants: each constant sets the bit given by its
 * ordinal. The mask is padded to whole 32-bit units, as the protocol counts its length in them.
 */
public class NumberMaskBuilder<E extends Enum<E>> {

    private final BitSet bits = new BitSet();

    public NumberMaskBuilder<E> add(final E value) {
        bits.set(value.ordinal());
        return this;
    }

    public NumberMaskBuilder<E> add(final Collection<E> values) {
        for (final E value : values) {
            add(value);
        }
        return this;
    }

    /**
     * Sets the bits set in a mask: bit n of the mask sets bit n.
     */
    public NumberMaskBuilder<E> add(final int mask) {
        // Masking with 0xffffffffL stops sign extension, so -1 sets bits 0 to 31 and no higher.
        bits.or(BitSet.valueOf(new long[] { mask & 0xffffffffL }));
        return this;
    }

    public RawSETofNUMBER_MASK build() {
        // bits.length is one past the highest set bit: bit 32 set gives length 33, so 2 units and
        // 8 bytes; an empty mask gives 0 units.
        final int units = (bits.length() + 31) / 32;
        final byte[] mask = new byte[units * 4];
        final byte[] set = bits.toByteArray();
        // toByteArray is little-endian and never longer than units * 4 bytes, so the copy fits and
        // the rest stays zero.
        System.arraycopy(set, 0, mask, 0, set.length);
        return new RawSETofNUMBER_MASK(units, mask);
    }
}
