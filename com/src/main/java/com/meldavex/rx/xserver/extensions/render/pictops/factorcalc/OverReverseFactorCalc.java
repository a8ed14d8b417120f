/*
 * Destination factor is always one and the source is weighted by one minus the destination alpha;
 * alphaB 51 gives 0.8.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for OverReverse operation
 */
public class OverReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaB);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }
}
