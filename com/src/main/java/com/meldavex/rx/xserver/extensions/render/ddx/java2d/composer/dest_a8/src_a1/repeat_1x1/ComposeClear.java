/*
 * Sets every destination alpha byte inside the region to zero, treating a null region as the whole
 * drawable; the source picture is not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeClear implements IComposer
{
    @Override
    public void compose(Picture srcPicture,
            Picture dstPicture,
            Region regionOnDstPicture,
            int srcX, int srcY,
            int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage must be a byte array with one alpha byte per pixel, or the cast
        // fails with ClassCastException.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (regionOnDstPicture == null)
        {
            regionOnDstPicture = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : regionOnDstPicture)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                // Rows start at stride times y, so each box is cleared one row span at a time, and
                // bytes outside the box, including row padding, keep their values.
                int dstix = dstStride * y + dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    dstRawStorage[dstix] = (byte) 0;

                    dstix += 1;
                }
            }
        }
    }
}
