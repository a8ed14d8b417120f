/*
 * Writes the stored pm value as every destination pixel, without reading either buffer.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled;

public class TiledSetFuncNoPM extends TiledFunc {

    private final int pm;

    public TiledSetFuncNoPM(final int pm) {
        super(null);
        this.pm = pm;
    }

    @Override
    public void updatePixel(final int dstPos, final int srcPos) {
        dstBuffer.put(dstPos, pm);
    }
}
