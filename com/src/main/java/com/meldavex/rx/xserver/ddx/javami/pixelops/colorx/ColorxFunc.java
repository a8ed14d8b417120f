package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.IGenericColorxCalculator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import org.jetbrains.annotations.Nullable;

public class ColorxFunc implements IColorxROP {

    @Nullable protected ISurfaceBuffer dstBuffer;
    protected final IGenericColorxCalculator baseROP;

    protected ColorxFunc(@Nullable IGenericColorxCalculator baseROP) {
        this.baseROP = baseROP;
        this.dstBuffer = null;
    }

    public void setDstBuffer(@Nullable ISurfaceBuffer dstBuffer) {
        this.dstBuffer = dstBuffer;
    }

    /**
     * setDstBuffer must have supplied a non-null buffer first. This reads the pixel at dstIndex
     * and hands the calculated result to putPixel.
     */
    public void updatePixel(int dstIndex, boolean stencilSet) {
        // raster ops are not required to calculate based on source x/y position
        // therefore the boolean is always passed for simple bit blts
        dstBuffer.putPixel(baseROP.calcDest(dstBuffer.getPixel(dstIndex), stencilSet));
    }

    /**
     * Runs once per iterate, after the last pixel.
     */
    @Override
    public void cleanup() {
        // this will dump any cached buffers to their surfaces
        this.dstBuffer.flushCache();
    }
}
