/*
 * Gives the source a factor of zero and weights the destination by the source alpha over 255;
 * alphaA 51 gives 0.2.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for InReverse operation
 */
public class InReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return colorToFactor(alphaA);
    }
}
