/*
 * Rewrites a 32-bit destination by the disjoint out-reverse rule without reading source pixels.
 * The source's width, height and surface translation only limit which destination pixels are
 * visited. Clip boxes, or the destination's extents when the clip is null, are trimmed to the
 * translated source rectangle. Each pixel inside them with non-zero alpha is zeroed; a pixel with
 * alpha 0 keeps its colour bytes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * DISJOINT OUT REVERSE
 * Fa = 0
 */
public class ComposeDisjointOutReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //srcX and srcY for part of src picture can be negative -> normalized it for starting point 0,0
        if (srcX < 0) {
            // Shifting dstX by the same amount as srcX keeps the pair aligned; srcX -2 with dstX 0
            // becomes srcX 0 with dstX 2.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX and toDestY to a source coordinate gives its destination position.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping limits the box to the translated source area, so pixels beyond the source
            // are left untouched. An empty result skips the loops.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }


            for (int y = dy1; y < dy2; y++) {
                // dstix walks one row of the destination from dx1; the source array is never
                // needed here.
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    final int dv = dstRawStorage[dstix];


                    int fbDiv = dv >>> 24;
                    // Alpha 0 takes the MAX_VALUE branch, which is clamped to 255. Any other alpha
                    // gives 0 / alpha = 0, so fb is 0.
                    int fb = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv; if (fb > 255) {fb = 255;} // Fb is 1 only where dst alpha is 0
                    // With fb 0, alpha and all three channels become 0. With fb 255 and alpha 0,
                    // da stays 0 and each colour byte c is returned as (c*255+127)/255 = c.
                    int da = ((dv >>> 24) * fb + 127) / 255;

                    int dr = ((dv >>> 16 & 0xff) * fb + 127) / 255;
                    int dg = ((dv >>> 8 & 0xff) * fb + 127) / 255;
                    int db = ((dv & 0xff) * fb + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
