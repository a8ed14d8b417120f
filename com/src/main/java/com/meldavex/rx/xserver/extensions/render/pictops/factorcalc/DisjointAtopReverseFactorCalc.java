/*
 * Source factor is (1 - alphaB)/alphaA capped at one; destination factor is one minus (1 -
 * alphaA)/alphaB, floored at zero, with alphas scaled by 1/255.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointAtopReverse operation
 */
public class DisjointAtopReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA gives one through the cap; alphaA 102 with alphaB 51 gives 0.8/0.4 = 2,
        // which is capped to one.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaB)) / colorToFactor(alphaA);
        return Math.min(ONE_FACTOR, factorA);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
