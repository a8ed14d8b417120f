/*
 * Multiplies each destination pixel in the clip, channel by channel, by one source pixel read from
 * index 0 of the source storage. Each product is scaled back to 0-255 by rounding division by 255.
 * Source red (bits 16-23) pairs with the destination's low byte, source blue (bits 0-7) pairs with
 * destination bits 16-23, and green pairs with green. The clip's boxes, or the drawable's full
 * extent when no clip is given, are walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int dstix,dv;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;

        if (dstClipOnSurface == null)
        {
            // A null clip becomes a region over the entire drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (y = dy1; y < dy2; y++)
            {
                // The row start inside the box is y times the stride in ints plus dx1.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    // The destination value is read before it is replaced, since it is one of the
                    // factors.
                    dv = dstRawStorage[dstix];

                    // Compute the source component
                    dr =((((sv >>> 16) & 0xFF)) * (dv & 0xFF) + 255 / 2) / 255;
                    // For source red 200 and destination red 128, (200*128 + 127) / 255 = 25727 /
                    // 255 = 100; a factor of 255 leaves the other unchanged and a factor of 0
                    // gives 0.
                    dg = (((((sv >>> 8) & 0xFF)) *  (((dv >>> 8) & 0xFF)) + 255 / 2) / 255);
                    db = ((((sv & 0xFF)) * ((dv >>> 16) & 0xFF) + 255 / 2) / 255);

                    // Products go back to the positions they were read from, with bits 24-31
                    // cleared.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }

    }
}
