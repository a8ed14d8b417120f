package com.meldavex.rx.xserver.dix.structures.serialnumber;

/**
 * Specialization of a SerialNumber with a method for one specific operation - getNextValue.
 */
public class GlobalSerialNumber extends SerialNumber {
    protected static final int MAX_SERIAL_NUM = 0x10000000;

    /**
     * Get the next number in the sequence.
     *
     * @return the next number in the sequence.  If it reaches MAX_SERIAL_NUM, a value of one (1) is returned
     * instead.
     */
    public int getNextValue() {
        // Wraps before reaching MAX_SERIAL_NUM: after 0x0FFFFFFF the next value is 1, so a wrapped
        // sequence never yields 0.
        if (++value >= MAX_SERIAL_NUM) {
            value = 1;
        }
        return value;
    }

}
