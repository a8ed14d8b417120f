/*
 * Writes zero to each destination pixel, never reading a buffer or using a calculator.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

public class TiledClearFuncNoPM extends TiledFunc {

    public TiledClearFuncNoPM() {
        super(null);
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
        dstBuffer.put(dstPos, 0);
    }
}
