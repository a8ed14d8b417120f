/*
 * Reads each destination alpha byte inside the clip and writes the same value back, leaving the
 * surface's contents as they were. The clip defaults to the drawable's extents when null. Each box
 * is traversed row by row from its top-left corner, with x2 and y2 exclusive. The destination
 * buffer is a raw byte array addressed through its storage stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * PictOpInReverse
 * Fa <- 0
 * Fb <- As
 */
public class ComposeInReverse implements IComposer
{

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null)
        {
            // A null clip is turned into a region built from the drawable's extents, so later code
            // can always iterate boxes.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // Each row's start index comes from the stride, not from the previous row's end,
                // so row padding is skipped.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    byte dv = dstRawStorage[dstix];
                    // Dca' = Dca.Sa
                    int da = (dv & 0xff);

                    // The masked value is 0 to 255, so the byte cast restores the original bits.
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
