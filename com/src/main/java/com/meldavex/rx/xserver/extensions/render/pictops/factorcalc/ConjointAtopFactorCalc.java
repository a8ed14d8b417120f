/*
 * Source factor is min(1, alphaB/alphaA) and destination factor is max(0, 1 - alphaA/alphaB), with
 * each alpha scaled by 1/255 before dividing.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointAtop operation
 */
public class ConjointAtopFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // A zero alphaA skips the division and uses Float.MAX_VALUE, which the min clamps to one;
        // alphaA 255 with alphaB 51 gives 0.2.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.min(ONE_FACTOR, factorA);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
