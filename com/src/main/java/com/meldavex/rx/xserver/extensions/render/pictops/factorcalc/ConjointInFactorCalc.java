/*
 * Source factor is the ratio alphaB/alphaA capped at one, and the destination factor is always
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointIn operation
 */
public class ConjointInFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA yields Float.MAX_VALUE, which is capped to one; alphaA 102 with alphaB 51
        // gives 0.2/0.4 = 0.5.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.min(ONE_FACTOR, factorA);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
