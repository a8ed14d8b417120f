/*
 * Shared base of the calculators, giving them the zero and one constants and colorToFactor, which
 * divides a channel value by 255.
 */
package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Abstract class for all Picture operation calculators
 */
public abstract class FactorCalc implements IFactorCalc {

    public static final float ZERO_FACTOR = 0;
    public static final float ONE_FACTOR = 1;
    private static final float COLOR_TO_FACTOR = 0xFF;

    /**
     * For example 51 gives 0.2 and 255 gives one.
     */
    public static float colorToFactor(final int color) {
        return color / COLOR_TO_FACTOR;
    }
}
