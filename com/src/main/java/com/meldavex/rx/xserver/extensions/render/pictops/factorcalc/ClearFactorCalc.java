/*
 * Returns zero for both factors whatever the alphas, so neither source nor destination contributes
 * to the result.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Clear operation
 */
public class ClearFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
