/*
 * Destination factor is always one; the source factor is one minus alphaB/alphaA, floored at zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointOverReverse operation
 */
public class ConjointOverReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA yields zero; alphaA 255 with alphaB 51 gives 1 - 0.2 = 0.8.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }
}
