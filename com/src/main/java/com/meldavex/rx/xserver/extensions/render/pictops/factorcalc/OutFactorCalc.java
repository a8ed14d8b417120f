/*
 * Weights the source by one minus the destination alpha over 255; the destination factor is always
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Out operation
 */
public class OutFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaB);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ZERO_FACTOR;
    }
}
