/*
 * Source factor is always zero; the destination factor is one minus alphaA/alphaB, floored at
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointOutReverse operation
 */
public class ConjointOutReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        // Zero alphaB forces this factor to zero; alphaA 51 with alphaB 102 gives 1 - 0.5 = 0.5.
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
