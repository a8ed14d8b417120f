/*
 * Weights the source by one minus the destination alpha and the destination by one minus the
 * source alpha; both alphas at 255 give zero for each.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Xor operation
 */
public class XorFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaB);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaA);
    }
}
