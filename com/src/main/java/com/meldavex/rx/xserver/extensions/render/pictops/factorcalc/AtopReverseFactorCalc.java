/*
 * Weights the source by one minus the destination alpha and the destination by the source alpha;
 * for alphaA 255 and alphaB 51 the factors are 0.8 and 1.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for AtopReverse operation
 */
public class AtopReverseFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaB);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return colorToFactor(alphaA);
    }
}
