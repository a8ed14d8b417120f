/*
 * Handles depth-4 images, which GetImage.factory picks for depth 4. It keeps the base XY path and
 * changes only how the masked Z copy is wrapped.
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

public class GetImage4 extends GetImage {
    protected GetImage4(ISurfaceBuffer srcBuffer, XRectangle rect, Imaging format, int planeMask, ImageBuffer buffer, int bufferOffset) {
        super(srcBuffer, rect, format, planeMask, buffer, bufferOffset);
    }

    /**
     * initObjectsForZPixmap has no fast copy for depth 4, so a depth-4 source uses this
     * packed-pixel wrapper, since several pixels share a storage unit.
     */
    @Override
    @NotNull
    protected TiledFunc getZPixmapTiledFunc(IGenericTiledCalculator baseROP) {
        return new PackedTiledFunc(baseROP);
    }
}
