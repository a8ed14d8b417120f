/*
 * Source factor is max(0, 1 - alphaB/alphaA) and destination factor is min(1, alphaA/alphaB),
 * which mirrors ConjointAtop with the roles swapped.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointAtopReverse operation
 */
public class ConjointAtopReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // With alphaA zero the quotient is Float.MAX_VALUE, so one minus it clamps to zero; alphaA
        // 255 with alphaB 51 gives 1 - 0.2 = 0.8.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
