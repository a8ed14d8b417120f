/*
 * Applies a calculator that needs only the source pixel, passing 0 for the destination so the
 * destination is never read before writing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;

public class TiledFuncIgnoresDst extends TiledFunc {
    public TiledFuncIgnoresDst(IGenericTiledCalculator baseROP) {
        super(baseROP);
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
        dstBuffer.put(dstPos, baseROP.calcDest(0, srcBuffer.get(srcPos)));
    }
}
