/*
 * Applies the clear ROP to a run of width destination pixels without reading the source bitmap,
 * then flushes the destination cache.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.colorx;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.functions.GenericClearFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

public class ColorxClearFunc extends ColorxFunc implements IColorxPixelIterator {

    public ColorxClearFunc(int fg, int bg, int pm) {
        super(new GenericClearFunc(fg, bg, pm));
    }

    @Override
    public void iterate(int dstIndex, ISurfaceBuffer srcBuffer, int srcIndex, int srcIndexBitOffset, int width) {
        while (width-- > 0) {
            // setDstBuffer must be called first; every pixel passes false because the source
            // stencil is ignored.
            updatePixel(dstIndex++, /* own ColorxOp, use foreground param only */false);
        }
        cleanup();
    }
}
