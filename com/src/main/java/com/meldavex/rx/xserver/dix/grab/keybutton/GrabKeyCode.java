/*
 * Wraps a code flagged as a key, accepting 0 or 8 through 255; for example, 7 or 256 throws
 * IllegalArgumentException.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

public class GrabKeyCode extends KeyOrButtonCode {
    public static final int ANYKEY = 0;
    public static final int MINCODE = 8;
    public static final int MAXCODE = 255;

    protected static void rangeCheck(int pCode) {
        if (pCode != ANYKEY && !(pCode >= MINCODE && pCode <= MAXCODE))
            throw new IllegalArgumentException("The given key code is out of range");
    }

    public GrabKeyCode(int pCode) {
        super(pCode, true);
        rangeCheck(pCode);
    }
}
