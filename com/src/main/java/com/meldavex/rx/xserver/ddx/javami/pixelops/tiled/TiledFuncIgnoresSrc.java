/*
 * Applies a destination-only calculator, passing 0 as the source so the source buffer is never
 * read and may be null.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;

public class TiledFuncIgnoresSrc extends TiledFunc {
    public TiledFuncIgnoresSrc(IGenericTiledCalculator baseROP) {
        super(baseROP);
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
        dstBuffer.put(dstPos, baseROP.calcDest(dstBuffer.get(dstPos), 0));
    }
}
