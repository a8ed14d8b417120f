/*
 * Source factor is one minus (1 - alphaB)/alphaA, floored at zero; the destination factor is
 * always zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for DisjointIn operation
 */
public class DisjointInFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA yields zero; alphaA 255 with alphaB 204 gives 1 - 0.2 = 0.8.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : (ONE_FACTOR - colorToFactor(alphaB)) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
