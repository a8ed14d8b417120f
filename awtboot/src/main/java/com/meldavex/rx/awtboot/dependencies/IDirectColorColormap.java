package com.meldavex.rx.awtboot.dependencies;

import com.meldavex.rx.awtboot.ColorBandData;

/**
 * Each channel is matched on its own, so a pixel's red, green and blue come from three separate
 * best-fit lookups.
 */
public interface IDirectColorColormap
{
    IVisual getIVisual();
    ColorBandData getColorModelColors();

    // Find best-fit red/green/blue pixel for R,G,B intensity.
    int findBestRedPixel(int red);
    int findBestGreenPixel(int green);
    int findBestBluePixel(int blue);
}
