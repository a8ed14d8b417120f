/*
 * Walks every box of the destination clip region, or of the drawable extents when no clip is
 * given, row by row and pixel by pixel. Each pixel mixes the one source pixel with the current
 * destination pixel using per-channel weights fa and fb over 255, clamps each channel to a byte
 * and packs the result back in destination order. The source coordinates and destination offset
 * are not used, so the loop covers each clip box in full.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * With fa and fb both 0, neither source nor destination contributes, so every clip pixel is
 * written as 0.
 */
public class ComposeDisjointXor implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read, so the source buffer must hold at least one int.
        int sv = srcRawStorage[0];

        int fb,dstix,dv;
        int fa,fbDiv,faDiv;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;

        if (dstClipOnSurface == null)
        {
            // A null clip means the whole drawable extents.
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
                // Row start; stride counts int elements, and x2 and y2 are exclusive.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    // dv feeds the destination term, which adds nothing while fb is 0.
                    dv = dstRawStorage[dstix];
                    fa = 0;
                    faDiv=255;
                    fb = 0;
                    fbDiv=255;
                    // fa and fb are set to 0 just above, so neither clamp fires here; they only
                    // matter if the weights change.
                    if (fa > faDiv)
                    {
                        fa = faDiv;
                    }
                    if (fb > fbDiv)
                    {
                        fb = fbDiv;
                    }

                    // Compute the source component
                    dr = (((sv >>> 16) & 0xFF) * fa + (dv & 0xFF) * fb + 255 / 2) / 255;
                    // With both weights at 255 the sum could reach (130050+127)/255 = 510, so the
                    // clamp keeps it in one byte; zero weights never reach it.
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    // Green sits in bits 8 to 15 in both layouts, so both use the same shift.
                    dg = (((( (sv >>> 8) & 0xFF)) *  fa + (((dv >>> 8) & 0xFF)) *  fb + 255 / 2) / 255);
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    // Source blue is the low byte while destination blue is bits 16 to 23, the
                    // reverse of the shifts used for red.
                    db = (((((sv & 0xFF)) * fa + (((dv >>> 16) & 0xFF)) * fb + 255 / 2) / 255));
                    if (db > 255)
                    {
                        db = 255;
                    }

                    // Red goes to the low byte and blue to bits 16 to 23, matching the destination
                    // layout.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }
    }
}
