/*
 * Wraps a pointer button code flagged as not a key, and rejects every value except 0 and 1 through
 * 5.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

public class GrabButtonCode extends KeyOrButtonCode {
    public static final int ANYBUTTON = 0;
    public static final int MINCODE = 1;
    public static final int MAXCODE = 5;

    /**
     * Static so other classes, such as MultipleButtons, can validate a code without building an
     * object; for example, 6 throws.
     */
    public static void rangeCheck(int pCode) {
        if (!(
                pCode == ANYBUTTON
                || (pCode >= MINCODE && pCode <= MAXCODE))) {
            throw new IllegalArgumentException("The given button code is out of range: " + pCode);
        }
    }

    public GrabButtonCode(int pCode) {
        super(pCode, false);
        rangeCheck(pCode);
    }
}
