/*
 * Precomputed single-bit masks for 32-bit words, with bits counted from the most significant end.
 * Index 0 selects 0x80000000 and index 31 selects 1, and the inverse table clears that same bit.
 */
package com.meldavex.rx.xserver.ddx.javami;

public class BitOperationMasks {

    public static final int WORDMASK = 0x01;
    public static final int WORDSPERINT = 32;
    public static final int [] ZERO_ARRAY = new int[WORDSPERINT];
    public static final int [] SHIFTED_ONE_ARRAY = new int[WORDSPERINT];
    static {
        for (int i = 0; i < WORDSPERINT; i++) {
            SHIFTED_ONE_ARRAY[i] = 1 << (31 - i);
        }
    }
    public static final int [] INVERSE_SHIFTED_ONE_ARRAY = new int[WORDSPERINT];
    static {
        for (int i = 0; i < WORDSPERINT; i++) {
            INVERSE_SHIFTED_ONE_ARRAY[i] = ~SHIFTED_ONE_ARRAY[i];
        }
    }

    private BitOperationMasks() {

    }

}
