/*
 * Holds one character range as four bytes: the high and low byte of its first and of its last
 * character. Two ranges are equal only when all four bytes match.
 */
package com.meldavex.rx.xserver.dix.font.fs;

import java.io.Serializable;

public class FSRange implements Serializable {
    public byte minCharHigh;
    public byte minCharLow;
    public byte maxCharHigh;
    public byte maxCharLow;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        FSRange that = (FSRange) o;

        return (maxCharHigh == that.maxCharHigh) &&
                (maxCharLow == that.maxCharLow) &&
                (minCharHigh == that.minCharHigh) &&
                (minCharLow == that.minCharLow);
    }

    @Override
    public int hashCode() {
        // Each byte widens with its sign, so 0x80 adds -128. Equal ranges still hash alike because
        // the hash reads the same four fields that equals compares.
        int result = minCharHigh;
        result = (31 * result) + (int) minCharLow;
        result = (31 * result) + (int) maxCharHigh;
        result = (31 * result) + (int) maxCharLow;
        return result;
    }
}
