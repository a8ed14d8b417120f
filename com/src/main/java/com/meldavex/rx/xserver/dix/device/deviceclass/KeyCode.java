/*
 * Wraps a range-checked key code as an immutable value, ordered, compared and hashed by its
 * number.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import java.io.Serializable;

/**
 * A key code of this server's keyboard. The protocol sends key codes as CARD8 and this server
 * reports 8 as its minimum key code, so a key code lies in 8..255.
 */
public final class KeyCode implements Serializable, Comparable<KeyCode> {
    public static final int MIN_VALUE = 8;
    public static final int MAX_VALUE = 255;

    private final int value;

    /**
     * @throws IllegalStateException if value lies outside 8..255
     */
    public KeyCode(final int value) {
        // Fails fast on values such as 7 or 256, so every instance holds a value from 8 to 255.
        if (value < MIN_VALUE || value > MAX_VALUE) {
            throw new IllegalStateException("Key code " + value + " is outside " + MIN_VALUE + ".." + MAX_VALUE);
        }
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int compareTo(final KeyCode o) {
        // The subtraction cannot overflow because both values lie in 8..255: 8 against 255 gives
        // -247.
        return value - o.value;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof KeyCode && value == ((KeyCode) o).value);
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // The bare number, for example "38".
        return Integer.toString(value);
    }
}
