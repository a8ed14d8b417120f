/*
 * ColorBand's equal-step color ramp, with no added behavior.
 */
package com.meldavex.rx.xserver.dix.colormap;

public class ColorBandDirect extends ColorBand
    {
    public ColorBandDirect(int indexBits)
        {
        super(indexBits);
        }
    }
