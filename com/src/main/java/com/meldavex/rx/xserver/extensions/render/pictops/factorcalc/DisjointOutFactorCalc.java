/*
 * Source factor is (1 - alphaB)/alphaA capped at one; the destination factor is always zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointOut operation
 */
public class DisjointOutFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA yields one; alphaA 255 with alphaB 51 gives 0.8/1 = 0.8.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaB)) / colorToFactor(alphaA);
        return Math.min(ONE_FACTOR, factorA);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
