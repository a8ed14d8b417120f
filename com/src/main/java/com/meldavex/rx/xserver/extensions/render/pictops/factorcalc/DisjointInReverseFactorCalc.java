/*
 * Source factor is always zero; the destination factor is one minus (1 - alphaA)/alphaB, floored
 * at zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointInReverse operation
 */
public class DisjointInReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB yields zero; alphaA 204 with alphaB 255 gives 1 - 0.2 = 0.8.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
