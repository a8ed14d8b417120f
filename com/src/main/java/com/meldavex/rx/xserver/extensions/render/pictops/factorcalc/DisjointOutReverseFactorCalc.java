/*
 * Source factor is always zero; the destination factor is (1 - alphaA)/alphaB capped at one.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointOutReverse operation
 */
public class DisjointOutReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB yields one; alphaA 204 with alphaB 102 gives 0.2/0.4 = 0.5.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
