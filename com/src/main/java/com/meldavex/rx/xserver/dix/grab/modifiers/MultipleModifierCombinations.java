/*
 * Keeps a set of modifier combinations as a BigInteger bitmap where bit n marks combination n,
 * with a null bitmap meaning every combination. Overlap scans each combination from 0 to
 * ModifierCombination.MAXVALUE. Supersession comes from the inherited loop in CombinationsBase
 * that calls containsCombination and isAny. The first exclusion on the any state expands it into
 * an all-set bitmap before clearing the requested bit.
 */
package com.meldavex.rx.xserver.dix.grab.modifiers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implementation of the operations on a multiple combinations of modifier keys
 */

public class MultipleModifierCombinations extends CombinationsBase implements Serializable {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOverlaps(@NotNull IModifiers other) {
        if (other == null) $$$reportNull$$$0(0);
        boolean res;
        // If either side is any, overlap is reported without scanning, so an any set overlaps even
        // an empty one.
        if (!isAny() && !other.isAny()) {
            res = false;
            // The bound is inclusive, and the loop stops at the first combination present in both
            // sets.
            for (int i = 0; i <= ModifierCombination.MAXVALUE; i++) {
                if (containsCombination(i) && other.containsCombination(i)) {
                    res = true;
                    break;
                }
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMultiple() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSingleCombination() {
        throw new IllegalStateException(INVALID_GET_SINGLE_CALL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAny() {
        return bits == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        // The any state is never empty, and an expanded bitmap is empty once every bit is cleared.
        return !isAny() && bits.compareTo(BigInteger.ZERO) == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsCombination(final int combination) {
        // There is no range check here, and BigInteger.testBit throws ArithmeticException for a
        // negative combination.
        return isAny() || bits.testBit(combination);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void excludeCombination(final int combination) {
        // Only the any state needs expanding; an existing bitmap just has one more bit cleared
        // below.
        if (isAny()) {
            // Create an instance of BigInteger with all entries set
            final byte[] rawBits = new byte[(ModifierCombination.MAXVALUE + 7) >> 3];
            // The array length is MAXVALUE bits rounded up to whole bytes, so a value of 255 would
            // give (255+7)>>3 = 32.
            for (int i = 0; i < rawBits.length; i++) {
                rawBits[i] = (byte) 0xFF;
            }
            bits = new BigInteger(rawBits);
        }
        // Clear a bit for required modifier key combination
        bits = bits.clearBit(combination);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MultipleModifierCombinations that = (MultipleModifierCombinations) o;

        // Two any sets are equal, and an any set never equals an expanded bitmap.
        return bits != null ? bits.equals(that.bits) : that.bits == null;
    }

    @Override
    public int hashCode() {
        // Zero for the any state matches equals, since both null bitmaps compare equal.
        return bits != null ? bits.hashCode() : 0;
    }

    @Nullable
    protected BigInteger bits = null;

    private static void $$$reportNull$$$0(int index) {
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{"other", "com/meldavex/rx/xserver/dix/grab/modifiers/MultipleModifierCombinations", "isOverlaps"});
        throw new IllegalArgumentException(s);
    }
}
