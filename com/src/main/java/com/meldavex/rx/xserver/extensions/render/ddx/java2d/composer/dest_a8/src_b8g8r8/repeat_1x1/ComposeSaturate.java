/*
 * Computes each destination alpha byte inside the clip as a factor from its inverse plus the old
 * value, clamped to 255. A null clip falls back to a region over the drawable's extents. Boxes are
 * scanned row by row, and each row's start is found from the storage stride. The source picture is
 * not read, so every result depends on the destination byte alone.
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
 * PictOpSaturate
 * Fa <- min(1,(1-Ab)/Aa)
 * Fb <- 1
 */
public class ComposeSaturate implements IComposer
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
                // The row start is recomputed from the stride for each y.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    byte dv = dstRawStorage[dstix];
                    // FIXME: here is precision issue
                    int fa = (255*(255-(dv & 0xff)))/255;
                    // 255*(255-dv) is divisible by 255, so fa is exactly 255-dv. For example,
                    // dv=10 gives 62475/255=245.
                    if(fa > 255)
                        fa =255;

                    // The sum is fa plus dv, which reaches 255. dv=10 gives 245+10=255.
                    int da = fa + (dv & 0xff);
                    if (da > 255) da = 255;

                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
