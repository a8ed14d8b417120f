/*
 * Source factor is always zero; the destination is weighted by one minus the source alpha over
 * 255, so alphaA 255 gives zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for OutReverse operation
 */
public class OutReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaA);
    }
}
