/*
 * Copies one source pixel, read from index 0 of the source storage, into every destination pixel
 * of the clip. No blending or scaling happens; the three channels are only moved from the source
 * layout (red in bits 16-23, blue in 0-7) to the destination layout (blue in 16-23, red in 0-7).
 * The clip's boxes, or the drawable's whole extent when the clip is null, are walked row by row
 * with a running index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeIn implements IComposer {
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
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;

        // With a null clip, the region covers the whole drawable.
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
                // This is the index of the box's left edge on row y, with the stride counted in
                // ints.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    // Compute the source component
                    dr = (((sv >>> 16) & 0xFF));
                    // The channel values come straight from the single source pixel and are the
                    // same on every iteration.
                    dg = ((((sv >>> 8) & 0xFF)));
                    db = ((((sv) & 0xFF)));

                    // For a source 0x00C86432 the stored value is 0x003264C8: red and blue trade
                    // places and bits 24-31 are 0.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }

    }
}
