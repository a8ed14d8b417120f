/*
 * Holds one mutable int that compares, hashes and prints by value. It lets callers detect whether
 * two serial numbers still match.
 */
package com.meldavex.rx.xserver.dix.structures.serialnumber;

import java.io.Serializable;

/**
 * A serial number that marks the state of a drawable or GC: when the numbers of a GC and a
 * drawable differ, the GC has to be validated again for that drawable. Numbers compare by
 * value, whatever their subclass.
 */
public class SerialNumber implements Serializable {
    protected int value;

    public int getValue() {
        return value;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        // Uses instanceof, so a subclass instance equals a plain SerialNumber, or another
        // subclass, with the same value.
        return this == o || (o instanceof SerialNumber && value == ((SerialNumber) o).value);
    }

    @Override
    public int hashCode() {
        // Returning the value keeps equal numbers hashing alike.
        return value;
    }

    @Override
    public String toString() {
        // Printed as unsigned hex: 255 gives "ff" and -1 gives "ffffffff".
        return Integer.toHexString(value);
    }
}
