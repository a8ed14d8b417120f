/*
 * Handles depth-1 images, which GetImage.factory picks for depth 1. An XY request goes through the
 * Z setup. Because initObjectsForZPixmap has no fast copy for depth 1, the masked copy is wrapped
 * in a packed-pixel function rather than one that ignores the destination.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images.get;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.functions.IGenericTiledCalculator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.packedpixel.PackedTiledFunc;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;

import org.jetbrains.annotations.NotNull;

public class GetImage1 extends GetImage {

    protected GetImage1(ISurfaceBuffer srcBuffer, XRectangle rect, Imaging format, int planeMask, ImageBuffer buffer, int bufferOffset) {
        super(srcBuffer, rect, format, planeMask, buffer, bufferOffset);
    }

    /**
     * With a single plane both layouts match, so this skips the base XY path and its one-bit
     * plane-mask check.
     */
    @Override
    protected void initObjectsForXYPixmap() {
        // If image is 1 deep, XY format == Z format
        initObjectsForZPixmap();
    }

    /**
     * Packed-pixel wrapping is needed because several 1-bit pixels share each storage unit.
     */
    @Override
    @NotNull
    protected TiledFunc getZPixmapTiledFunc(IGenericTiledCalculator baseROP) {
        return new PackedTiledFunc(baseROP);
    }
}
