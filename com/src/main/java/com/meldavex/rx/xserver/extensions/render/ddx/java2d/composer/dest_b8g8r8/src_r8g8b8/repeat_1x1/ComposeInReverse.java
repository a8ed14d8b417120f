/*
 * Rewrites each destination pixel in the clip with its own three channels, so the low 24 bits are
 * kept and bits 24-31 become 0. The source picture is not read. Boxes of the clip, or of the whole
 * drawable when none is given, are walked row by row with an index into the destination int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int dstix,dv;
        int dr, dg, db, x, y, dx1, dx2, dy1, dy2;

        // With a null clip, the region covers the full drawable extent.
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
                // y times the stride in ints, plus the box's left edge, gives the first pixel of
                // the row.
                dstix = y*dstStride + dx1;
                for (x = dx1; x < dx2; x++)
                {
                    // Each byte is read from and written back to the same position: red in 0-7,
                    // green in 8-15, blue in 16-23.
                    dv = dstRawStorage[dstix];

                    // Compute the source component
                    dr = (((dv) & 0xFF));
                    dg = ((((dv >>> 8) & 0xFF)));
                    db = ((((dv >>> 16) & 0xFF)));

                    // A stored value 0xFF3264C8 becomes 0x003264C8.
                    dstRawStorage[dstix] = db << 16  | dg << 8  | dr;

                    dstix++;
                }
            }
        }

    }
}
