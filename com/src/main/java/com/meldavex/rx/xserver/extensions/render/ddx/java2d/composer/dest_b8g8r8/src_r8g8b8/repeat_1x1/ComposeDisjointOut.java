/*
 * Writes 0 to every pixel of the destination clip. A single source pixel is read from index 0 of
 * the source storage and split into channels. Each channel is scaled by fa, which stays 0, so the
 * rounded result is 0 for any source value. The clip region, or the whole drawable when none is
 * given, is walked box by box and row by row with a running array index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer {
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
        int dstix;
        int fa;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2, faDiv;

        if (dstClipOnSurface == null)
        {
            // With no clip, the drawable's extent supplies one region covering all its pixels.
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
                // The stride counts ints per row, so y*dstStride + dx1 is the first pixel of this
                // row inside the box.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    faDiv=255;
                    fa = 0;
                    // fa is 0 here, so the clamp to 255 never applies.
                    if (fa > faDiv)
                    {
                        fa = faDiv;
                    }

                    // Compute the source component
                    dr = ((((sv >>> 16) & 0xFF) * fa + 255 / 2) / 255);
                    // With fa = 0 a channel becomes (c*0 + 127) / 255 = 0 for every c from 0 to
                    // 255.
                    dg = ((((sv >>> 8) & 0xFF) *  fa + 255 / 2) / 255);
                    db = (((sv & 0xFF) * fa + 255 / 2) / 255);

                    // Three zero channels pack to 0, which also clears bits 24-31.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }
    }
}
