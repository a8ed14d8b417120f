/*
 * Replaces each destination alpha byte inside the clip with its inverse, 255 minus the old value.
 * The source picture is not read. A null clip falls back to a region over the drawable's extents.
 * Boxes are visited in order, and each row is indexed by row times stride plus the box's left
 * edge, with one byte per pixel.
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
 * PictOpOut
 * Fa <- 1-Ab
 * Fb <- 0
 * IA of src is not supported right now.
 */
public class ComposeOut implements IComposer
{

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
                // Start of this box's span on row y in the byte array.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    byte dv = dstRawStorage[dstix];
                    // Dca' = Sca.Fa + Dca.Fb
                    int fa = (255 - (dv & 0xff));
                    // FIXME: here is precision issue
                    int da = fa;

                    // The value is 255 minus the unsigned byte, so it stays within 0 to 255 and
                    // the cast never wraps. dv=0 gives 255, dv=255 gives 0, and dv=100 gives 155.
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
