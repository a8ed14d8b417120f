/*
 * Wraps a 32-bit XWD field, read from and written to an XByteBuffer as CARD32. Equality and hash
 * go by the raw int bits.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * An XWD CARD32 field. The 32 bits are kept in an int, so values of 2^31 and above read as
 * negative; toString shows the unsigned value.
 */
public final class UInt {
    public final int value;

    public UInt(int value) {
        this.value = value;
    }

    public static UInt get(XByteBuffer buffer) {
        // Reads four bytes as CARD32 into the signed int without a range check.
        return new UInt(buffer.getCARD32asInt());
    }

    public void put(XByteBuffer buffer) {
        buffer.putCARD32asInt(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return value == ((UInt) o).value;
    }

    @Override
    public int hashCode() {
        // The raw bits serve directly as the hash, which stays consistent with equals.
        return value;
    }

    @Override
    public String toString() {
        // Shows the unsigned reading: a stored -1 prints as "4294967295".
        return Integer.toUnsignedString(value);
    }
}
