/*
 * Source factor is always one and the destination is weighted by one minus the source alpha, so
 * alphaA 255 zeroes the destination.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Over operation
 */
public class OverFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaA);
    }
}
