/*
 * Weights the source by the destination alpha and the destination by one minus the source alpha,
 * each alpha divided by 255 first.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Calculator for Atop operation
 */
public class AtopFactorCalc extends FactorCalc {
    @Override
    public float getFactorA(final int alphaA, final int alphaB) {
        return colorToFactor(alphaB);
    }

    @Override
    public float getFactorB(final int alphaA, final int alphaB) {
        return ONE_FACTOR - colorToFactor(alphaA);
    }
}
