/*
 * Source factor is always one; the destination factor is one minus alphaA/alphaB, floored at zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointOver operation
 */
public class ConjointOverFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB yields zero; alphaA 102 with alphaB 51 gives 1 - 2, which is clamped to
        // zero.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
