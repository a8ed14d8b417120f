/*
 * Clears every destination pixel in the clip to 0 without reading the source picture. Each pixel
 * is read and its three bytes are scaled by fb, which stays 0, so the rounded result is 0 whatever
 * the stored value was. The boxes of the clip, or of the whole drawable when none is given, are
 * walked row by row with an index into the destination int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int fb;
        int dstix,dv;
        int fbDiv;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;

        // A null clip becomes a region over the drawable's full extent.
        if (dstClipOnSurface == null)
        {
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
                // The row start is y times the ints per row, plus the box's left edge.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    dv = dstRawStorage[dstix];
                    fb = 0;
                    fbDiv=255;
                    // fb is set to 0 just above, so this clamp never applies.
                    if (fb > fbDiv)
                    {
                        fb = fbDiv;
                    }

                    // Compute the source component
                    dr = (((dv & 0xFF) * fb + 255 / 2) / 255);
                    // For any byte c, (c*0 + 127) / 255 is 0, so the channels of dv do not affect
                    // the result.
                    dg = (((((dv >>> 8) & 0xFF)) *  fb + 255 / 2) / 255);
                    db = (((((dv >>> 16) & 0xFF)) * fb + 255 / 2) / 255);

                    // The packed value is 0 in all 32 bits.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }
    }
}
