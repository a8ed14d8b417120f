/*
 * Each factor is one minus the ratio of the other alpha to its own alpha, floored at zero, and the
 * two are computed independently.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for ConjointXor operation
 */
public class ConjointXorFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        // A zero own alpha forces the factor to zero via Float.MAX_VALUE; alphaA 255 with alphaB
        // 51 gives 0.8 here and zero in getFactorB, since 1 - 5 is negative.
        final float factorA = (alphaA == 0) ? Float.MAX_VALUE : colorToFactor(alphaB) / colorToFactor(alphaA);
        return Math.max(ONE_FACTOR - factorA, ZERO_FACTOR);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        final float factorB = (alphaB == 0) ? Float.MAX_VALUE : colorToFactor(alphaA) / colorToFactor(alphaB);
        return Math.max(ONE_FACTOR - factorB, ZERO_FACTOR);
    }
}
