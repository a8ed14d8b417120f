/*
 * Source factor is always zero and destination factor always one, so the source has no effect on
 * the result.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Dst operation
 */
public class DstFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR;
    }
}
