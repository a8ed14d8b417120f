/*
 * Keeps only the plane-mask bits of each source pixel and ignores the old destination pixel;
 * GetImage passes the replicated plane mask as pm.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images.get;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.BaseGenericFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;

/**
 * Straightforward get image copy
 */
public class GetImageZPixmapCopyFunc extends BaseGenericFunc implements IGenericTiledCalculator {
    public GetImageZPixmapCopyFunc(int pm) {
        super(pm);
    }

    @Override
    public int calcDest(int dstPixel, int srcPixel) {
        // For example, pm 0x0F and source 0xAB give 0x0B.
        return srcPixel & pm;
    }
}
