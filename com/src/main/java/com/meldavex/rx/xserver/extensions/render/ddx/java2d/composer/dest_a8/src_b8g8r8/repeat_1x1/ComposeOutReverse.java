/*
 * Clears the destination alpha surface to zero inside the clip. A null clip is replaced by a
 * region spanning the drawable's extents. No pixel is read: each box is filled row by row through
 * the raw byte array, with the index found from the storage stride.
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
 * PictOpOutReverse
 * Fa <- 0
 * Fb <- 1-As
 * IA of src is not supported right now.
 */
public class ComposeOutReverse implements IComposer
{

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null)
        {
            // With no clip, the cleared area is the drawable's full extents.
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
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    // Dca' = Sca.Fa + Dca.Fb

                    dstRawStorage[dstix] = (byte)0;
                    // One byte per pixel, so stepping by one reaches the next column. The next row
                    // restarts from the stride.
                    dstix++;
                }
            }
        }
    }
}
