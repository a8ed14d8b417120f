package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

/**
 * NO-OP, no source updates allowed.
 */
public class ColorxNoopFunc extends ColorxFunc implements IColorxPixelIterator {

    protected ColorxNoopFunc() {
        // The null calculator is never read, because setDstBuffer, updatePixel and cleanup are all
        // overridden to do nothing.
        super(null);
    }

    public void iterate(int dstIndex, ISurfaceBuffer buffer, int srcIndex, int srcIndexBitOffset, int width) { }

    /** ignore dst buffer setup */
    public void setDstBuffer(ISurfaceBuffer dstBuffer) {  }

    /** ignore pixel updates */
    public void updatePixel(int dstIndex, boolean stencilSet) { }

    /** ignore caching and writes */
    public void cleanup() { }
}
