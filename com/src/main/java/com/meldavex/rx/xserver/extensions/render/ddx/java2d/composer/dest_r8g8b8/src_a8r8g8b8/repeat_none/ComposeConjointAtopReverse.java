/*
 * Combines each source pixel with the destination inside the destination clip. The source is
 * weighted by an inverted factor derived from its alpha, and the destination by the alpha itself.
 * compose gets both int[] buffers and strides, uses the destination extents when the clip is null
 * and moves negative source offsets onto the destination. It then narrows each clip box to the
 * source's footprint and walks the rows with paired running indices. Each channel is rounded by
 * +127 before dividing by 255, then clamped.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX; srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                // The source index is the destination position minus the offset, with rows counted
                // in ints by the row stride. Both indices then step one pixel at a time.
                int srcix = (y-toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // Source factor is inverted; it drops to 0 when the raw factor exceeds 255.
                    final int faDiv = (sv >>> 24);
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDiv);
                    // The raw factor 65025 / alpha is 255 at alpha 255 and larger for lower alpha,
                    // and Integer.MAX_VALUE at alpha 0. So fa comes out 0 for every alpha: 255 -
                    // 255 at full alpha, and 0 otherwise.
                    fa = (fa > 255) ? 0 : 255 - fa;

                    final int fbDiv = 255;
                    // 255 * alpha / 255 equals alpha exactly, so fb runs from 0 to 255 and the
                    // clamp below leaves it unchanged.
                    int fb = 255 * (sv >>> 24) / fbDiv;
                    if (fb > 255) fb = 255;

                    // With fa at 0 only the destination term counts. Destination red 200 at alpha
                    // 128 gives (25600 + 127) / 255 = 100, and alpha 255 returns the destination
                    // unchanged.
                    int dr = ((((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255);
                    if (dr > 255) dr = 255;

                    int dg = ((((sv >>>  8) & 0xff) * fa + ((dv >>>  8) & 0xff) * fb + 127) / 255);
                    if (dg > 255) dg = 255;

                    int db = ((((sv       ) & 0xff) * fa + ((dv       ) & 0xff) * fb + 127) / 255);
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
