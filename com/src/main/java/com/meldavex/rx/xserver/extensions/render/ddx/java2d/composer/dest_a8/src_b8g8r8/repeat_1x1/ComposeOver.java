/*
 * Fills the destination alpha surface with 255 over every box of the clip. A null clip defaults to
 * the drawable's extents. No source or destination pixel is read. Each row's start index is row
 * times stride plus the box's left edge.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOver implements IComposer
{
    /**
     * Holds no state, so one instance can serve any number of calls.
     */
    public ComposeOver()
    {
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null)
        {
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
                    // 255 is fully opaque in an 8-bit alpha channel, whatever the byte held
                    // before.
                    dstRawStorage[dstix] = (byte)255;
                    dstix++;
                }
            }
        }
    }
}
