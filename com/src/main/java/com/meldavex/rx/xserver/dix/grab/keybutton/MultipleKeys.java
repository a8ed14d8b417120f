/*
 * Keeps a set of key codes as a BigInteger bitmap where bit n marks code n, with a null bitmap
 * meaning every key. Queries test bits directly or short-circuit on the null state. The first
 * excludeCode call on the null state expands it into an explicit bitmap before clearing a bit,
 * after which the set is no longer "any". Java serialization stores the bitmap field as is, so a
 * null (any) state survives a round trip.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class implements operations with bitmap of 256 keyboard keys.
 */
public class MultipleKeys extends KeysBase implements Serializable {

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
    public int getSingleCode() {
        throw new IllegalStateException("Invalid call to getSingleCode()");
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
        // An expanded bitmap with every bit cleared counts as empty, while the any state is never
        // empty.
        return !isAny() && bits.compareTo(BigInteger.ZERO) == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsCode(final int code) {
        // The range check runs before the any shortcut, so codes are checked even when the set
        // holds every key.
        GrabKeyCode.rangeCheck(code);
        return isAny() || bits.testBit(code);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void excludeCode(final int code) {
        GrabKeyCode.rangeCheck(code);
        if (isAny()) {
            // 32 bytes give 256 bit positions, one per key code.
            final byte[] rawBits = new byte[32];
            for (int i = 0; i < rawBits.length; i++) {
                rawBits[i] = (byte) 0xFF;
            }
            bits = new BigInteger(rawBits);
            // Codes 0 to 7 are removed from the expanded set, so after the first exclusion they
            // test as absent along with the excluded code.
            for (int i = 0; i < 8; i++) {    // Clear the 8 least bits
                bits = bits.clearBit(i);
            }
            for (int i = 256; i < rawBits.length * 8; i++) {
                bits = bits.clearBit(i);
            }
        }
        bits = bits.clearBit(code);
    }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        if (out == null) {
            $$$reportNull$$$0(0);
        }
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MultipleKeys that = (MultipleKeys) o;

        // Two any sets (both null) are equal, and an any set never equals an expanded one, even
        // one with every bit set.
        return bits != null ? bits.equals(that.bits) : that.bits == null;

    }

    @Override
    public int hashCode() {
        // Zero for the any state keeps hashCode consistent with equals.
        return bits != null ? bits.hashCode() : 0;
    }

    @Nullable
    protected BigInteger bits = null;

    private static void $$$reportNull$$$0(int index) {
        // The index argument is ignored, and the message always names the out parameter of
        // writeObject.
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{"out", "com/meldavex/rx/xserver/dix/grab/keybutton/MultipleKeys", "writeObject"});
        throw new IllegalArgumentException(s);
    }
}
