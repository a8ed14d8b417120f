package com.meldavex.rx.xserver.dix.structures.serialnumber;

/**
 * Specialization of a SerialNumber with a method for setting the change bit on it.
 */
public class GCSerialNumber extends SerialNumber {
    protected static final int CHANGE_SERIAL_BIT = 0x80000000;


    /**
     * Sets the CHANGE_SERIAL_BIT (the top bit) of the serial number.
     */
    public void setChangeBit() {
        // The top bit marks a change, separate from the count.
        value |= CHANGE_SERIAL_BIT;
    }

    public int getValueNoChangeBit() {
        // Drops the top bit, for example 0x80000005 gives 5.
        return (value & (~CHANGE_SERIAL_BIT));
    }
}
