/*
 * Each factor is one minus the other alpha, divided by its own alpha and capped at one, with
 * alphas scaled by 1/255.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointXor operation
 */
public class DisjointXorFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // A zero own alpha gives Float.MAX_VALUE and thus one; alphaA 204 with alphaB 51 gives
        // 0.8/0.8 = 1.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaB)) / colorToFactor(alphaA);
        return Math.min(ONE_FACTOR, factorA);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaA)) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
