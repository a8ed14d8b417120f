/*
 * Fills every pixel of the destination clip with one source pixel, read from index 0 of the source
 * storage. Its channels move from the source layout (red in bits 16-23, blue in bits 0-7) to the
 * destination layout (blue in bits 16-23, red in bits 0-7). The clip boxes are walked row by row
 * with a running index into the destination int array. The scale factor fa works out to 255 on
 * every pixel, so each channel passes through unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer {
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
        int fa,dstix;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2, faDiv;

        // With no clip, the whole drawable extent becomes the region, so every pixel of the
        // drawable is written.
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
                // Boxes are in surface coordinates and the stride counts ints per row; for stride
                // 640 and a box from (10,5) to (12,6), the row starts at 3210 and pixels 3210 and
                // 3211 are written.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    faDiv=255;
                    fa = 0;
                    if (fa > faDiv) fa = faDiv;
                    // fa starts at 0, passes the clamp and becomes 255 - 0 = 255.
                    fa = faDiv - fa;

                    // Compute the source component
                    dr = ((((sv >>> 16) & 0xFF) * fa + 255 / 2) / 255);
                    // With fa = 255 the rounding gives back the channel: for green 100, (100*255 +
                    // 127) / 255 = 25627 / 255 = 100.
                    dg = ((((sv >>> 8) & 0xFF) *  fa + 255 / 2) / 255);
                    db = (((sv & 0xFF) * fa + 255 / 2) / 255);

                    // Source red lands in the low byte and source blue in bits 16-23; bits 24-31
                    // of the destination become 0.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }
    }
}
