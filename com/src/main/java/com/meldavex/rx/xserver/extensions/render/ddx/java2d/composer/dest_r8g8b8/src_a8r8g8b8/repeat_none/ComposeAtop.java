/*
 * Blends each source pixel onto the destination inside the destination clip. The source colour is
 * added at full weight and the destination is weighted by 255 minus the source alpha. compose
 * fetches both int[] pixel buffers with their strides and falls back to the destination extents
 * when no clip is given. It folds negative source offsets into the destination position, then
 * narrows each clip box to the area the source covers. Pixels are read and written row by row with
 * paired running indices.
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

public class ComposeAtop implements IComposer {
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
                // The source row and column come from subtracting the source-to-destination
                // offset. Strides count ints, so each index step moves one pixel.
                int srcix = (y-toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    // The unsigned shift yields an alpha of 0..255, whereas an arithmetic shift
                    // would go negative for alpha 128 and above.
                    int fb = 255 - (sv >>> 24);

                    // Adds the full-weight source to the fb-weighted destination, and the +127
                    // rounds the divide by 255. Red 100 over destination 200 at alpha 64 gives fb
                    // 191 and (25500 + 38200 + 127) / 255 = 250. The clamp matters when the sum
                    // passes 255, which can reach 510.
                    int dr = ((255 * ((sv >>> 16) & 0xff) + fb * ((dv >>> 16) & 0xff)+127)/255);
                    if (dr > 255) dr = 255;

                    int dg = ((255 * ((sv >>>  8) & 0xff) + fb * ((dv >>>  8) & 0xff)+127)/255);
                    if (dg > 255) dg = 255;

                    int db = ((255 * ((sv       ) & 0xff) + fb * ((dv       ) & 0xff)+127)/255);
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
