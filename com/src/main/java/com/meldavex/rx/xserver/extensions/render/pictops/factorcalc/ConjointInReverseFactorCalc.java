/*
 * Source factor is always zero, and the destination factor is alphaA/alphaB capped at one.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointInReverse operation
 */
public class ConjointInReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB gives Float.MAX_VALUE and therefore one; alphaA 51 with alphaB 255 gives
        // 0.2.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.min(ONE_FACTOR, factorB);
    }
}
