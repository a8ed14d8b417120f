/*
 * Gives a factor of one to both source and destination regardless of either alpha, so neither
 * contribution is scaled down.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Add operation
 */
public class AddFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }
}
