/*
 * Source factor is one minus alphaB/alphaA, floored at zero; the destination factor is always
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointOut operation
 */
public class ConjointOutFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // Zero alphaA makes the quotient Float.MAX_VALUE, so the result is zero; alphaA 255 with
        // alphaB 51 gives 0.8.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
