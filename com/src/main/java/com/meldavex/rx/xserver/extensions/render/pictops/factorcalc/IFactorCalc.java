package com.meldavex.rx.xserver.extensions.render.pictops.factorcalc;

/**
 * Interface which all Picture operation calculators must implement
 */
public interface IFactorCalc {
    /**
     * Calculates a factor for channels values of source Picture depending on on color channel value of source and destination Picture
     * @param alphaSrc Alpha channel value of source Picture
     * @param alphaDst Alpha channel value of destination Picture
     * @return Factor to be used to calculate alpha channel value of resulting Picture
     */
    float getFactorA(final int alphaSrc, final int alphaDst);

    /**
     * Calculates a factor for channels values of destination Picture depending on on color channel value of source and destination Picture
     * @param alphaSrc Alpha channel value of source Picture
     * @param alphaDst Alpha channel value of destination Picture
     * @return Factor to be used to calculate alpha channel value of resulting Picture
     */
    float getFactorB(final int alphaSrc, final int alphaDst);
}
