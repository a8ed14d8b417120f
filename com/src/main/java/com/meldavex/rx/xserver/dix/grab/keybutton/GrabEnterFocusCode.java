/*
 * Wraps an enter/focus detail code flagged as not a key; only the value 0 passes the range check,
 * and anything else throws.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

public class GrabEnterFocusCode extends KeyOrButtonCode {
    public static final int VALID_CODE = 0;

    public static void rangeCheck(int pCode) {
        if (pCode != VALID_CODE)
            throw new IllegalArgumentException("The given detail code is out of range: " + pCode);
    }

    public GrabEnterFocusCode(int pCode) {
        super(pCode, false);
        rangeCheck(pCode);
    }
}
