/*
 * Fills the destination clip with a single source pixel, read from index 0 of the source storage,
 * combined per channel with the existing destination pixel weighted by fb. Since fb stays 0, the
 * destination term drops out and each channel equals the source channel. Channels move from the
 * source layout (red in bits 16-23, blue in 0-7) to the destination layout (blue in 16-23, red in
 * 0-7). Boxes of the clip, or of the whole drawable when none is given, are walked row by row with
 * a running index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOver implements IComposer {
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
        int fb,dstix,dv;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;
        int fbDiv;

        if (dstClipOnSurface == null)
        {
            // Without a clip, a region built from the drawable's extent covers every pixel.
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
                // The first pixel of the row inside the box is y times the stride in ints plus
                // dx1.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    // The destination pixel feeds the weighted term below.
                    dv = dstRawStorage[dstix];
                    fbDiv=255;
                    fb = 0;
                    // fb is 0 here, so this clamp does not apply.
                    if (fb > fbDiv)
                    {
                        fb = fbDiv;
                    }

                    // Compute the source component
                    dr =  (255 * (sv >>> 16 & 0xff) + (dv & 0xff) * fb + 255 / 2) / 255;
                    // Source red 200 gives (255*200 + 0 + 127) / 255 = 51127 / 255 = 200; with fb
                    // at 0 the sum is at most 255*255 + 127, which gives 255, so this cap is not
                    // reached.
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    dg = (255* ((sv >>> 8) & 0xFF) + (((dv >>> 8) & 0xFF)) *  fb + 255 / 2) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    db = (255 * (sv & 0xFF) + (((dv >>> 16) & 0xFF)) * fb + 255 / 2) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Source red lands in the low byte and source blue in bits 16-23; bits 24-31
                    // become 0.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }
    }
}
