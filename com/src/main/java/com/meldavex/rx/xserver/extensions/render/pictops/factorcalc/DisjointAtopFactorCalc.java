/*
 * Each factor divides one minus the other alpha by its own alpha; the source result is one minus
 * that, floored at zero, and the destination result is capped at one.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointAtop operation
 */
public class DisjointAtopFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA gives Float.MAX_VALUE and hence zero; alphaA 255 with alphaB 51 gives 0.8/1,
        // so the factor is 1 - 0.8 = 0.2.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaB)) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
