/*
 * Source factor is always one; the destination factor is (1 - alphaA)/alphaB capped at one.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointOver operation
 */
public class DisjointOverFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB yields one; alphaA 51 with alphaB 255 gives 0.8/1 = 0.8.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
