/*
 * Wraps a 32-bit int as a bit set, built from a raw value or from a set of enum constants that
 * each set the bit at their ordinal. Iteration splits it into single-bit Masks, highest bit first,
 * and static helpers build low-bit masks and locate the lowest set bit.
 */
package com.meldavex.rx.xserver.dix.structures;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class Mask implements Serializable, Iterable<Mask> {

    /**
     * Shifts in long arithmetic, so nBits(8) is 0xFF and nBits(32) gives all 32 bits set (-1 as an
     * int).
     */
    public static int nBits(int nbits) {
        return (int) ((1L << nbits) - 1L);
    }

    public static final int BYTE_MASK = nBits(8);
    public static final int SHORT_MASK = nBits(16);
    public static final long INT_MASK = 0xFFFFFFFFL;

    private int mask;

    @SuppressWarnings({"UtilityClassWithoutPrivateConstructor", "WeakerAccess"})
    public Mask(int amask) {
        mask = amask;
    }

    @SuppressWarnings("WeakerAccess")
    public Mask(Set set) {
        mask = 0;
        //noinspection rawtypes
        for (Enum o : (Set<Enum>) set) {
            mask |= 1 << o.ordinal();
        }
    }

    public int get() {
        return mask;
    }

    /**
     * True if any bit of subMask is set, not all of them: with mask 0b0101, isSet(0b0110) is true.
     */
    public boolean isSet(int subMask) {
        return (mask & subMask) != 0;
    }

    public boolean isBitSet(int bitNumber) {
        return isSet(1 << bitNumber);
    }

    public boolean isBitSet(Enum e) {
        return isBitSet(e.ordinal());
    }

    public void set(Mask fromMask) {
        mask = fromMask.mask;
    }

    public void or(int inputMask) {
        mask |= inputMask;
    }

    public int ones() {
        return Integer.bitCount(mask);
    }

    public int lowbit() {
        return lowbit(mask);
    }

    public static int lowbit(int x) {
        // Addition binds tighter than &, so this is x & -x, the lowest set bit: 12 (0b1100) gives
        // 4, and 0 gives 0.
        return x & ~x + 1;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Mask mask1 = (Mask) o;

        return mask == mask1.mask;
    }

    @Override
    public int hashCode() {
        return mask;
    }

    @Override
    @NotNull
    public String toString() {
        //noinspection StringConcatenationMissingWhitespace
        return "Mask: " + Integer.toHexString(mask);
    }

    @Override
    public Iterator<Mask> iterator() {
        List<Mask> masks = new ArrayList<>(ones());

        // A long counter can start at bit 31 and stop after bit 0; mask 0x5 yields Mask 4, then
        // Mask 1, collected into a list that later changes to this mask do not touch.
        for (long i = 1L << 31; i != 0L; i >>= 1) {
            if (isSet((int) i)) {
                masks.add(new Mask((int) i));
            }
        }

        return masks.iterator();
    }

    @SuppressWarnings({"MethodReturnAlwaysConstant", "WeakerAccess", "UtilityClassWithoutPrivateConstructor"})
    public int trailingZeroes() {
        return trailingZeroes(mask);
    }

    public static int trailingZeroes(int anInt) {
        int count = 0;
        // Zero has no set bit, so without this guard the loop would never end; 8 (0b1000) returns
        // 3.
        if (anInt == 0) return count;
        while ((anInt & 1) == 0) {
            count++;
            anInt >>= 1;
        }

        return count;
    }
}
