/*
 * Walks the destination alpha surface over the clip, or over the drawable's extents when the clip
 * is null. It reads each byte, scales it by a fixed factor of 255 out of 255 and stores the result
 * in the same place. The source picture and offsets play no part in the value. The drawable's
 * buffer is taken as a byte array indexed by row times stride plus column.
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
 * PictOpIn
 * Fa <- Ab
 * Fb <- 0
 * IA of src is not supported right now.
 */
public class ComposeIn implements IComposer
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
                // Index of the box's first pixel on this row; dstix then advances one byte per
                // pixel.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    byte dv = dstRawStorage[dstix];
                    // Dca' = Dca.Sa
                    int fa = 255;
                    // With fa fixed at 255, dv*255/255 is exactly dv, so each byte is stored back
                    // with the value it had. For example, dv=100 gives 25500/255=100.
                    int da = (dv & 0xff)*fa/255;

                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
