/*
 * Rewrites every 8-bit alpha byte of the destination surface inside the clip, using only the
 * destination byte itself. The destination drawable's buffer is read as a byte array, one byte per
 * pixel, with rows stride bytes apart. A null clip becomes a region covering the drawable's
 * extents. Each box is walked row by row. Each pixel gets a factor fa from its inverse and a
 * factor fb from a division by its value; both are clamped to 255, blended with rounding, and
 * written back.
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
 * PictOpDisjointXor
 * Fa <- min(1,(1-Ab)/Aa) * Aa
 * Fb <- min(1,Ab/Aa)
 * IA of src is not supported right now.
 */
public class ComposeDisjointXor implements IComposer
{

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();

        // Without a clip, the whole drawable is covered, so callers may pass null to compose
        // everywhere.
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
                // Row start is recomputed from the stride on every row, so any bytes past the
                // box's right edge are skipped; x2 and y2 are exclusive.
                int dstix = y*dstStride+dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    // Alpha-only compose function
                    byte dv = dstRawStorage[dstix];

                    // Multiplying by 255 and then dividing by 255 leaves 255 minus the destination
                    // value; for example, dv=55 gives 200.
                    int fa = (255*(255-(dv & 0xff)))/255;
                    if(fa > 255)
                        fa =255;

                    int fbDiv = (dv & 0xff);
                    int fb;
                    // A zero destination byte would divide by zero, so it is given the largest int
                    // instead, which the clamp below turns into 255. Any other byte gives 0
                    // divided by dv, which is 0.
                    if(fbDiv == 0)
                    {
                        fb = Integer.MAX_VALUE;
                    }
                    else
                    {
                        int fbMul = 0;
                        fb = (fbMul/fbDiv);
                    }
                            
                    if(fb > 255)
                        fb =255;

                    // Dca' = sa*Fa + da*Fb
                    int da = ((255*fa + (dv & 0xff)*fb + 127)/255);
                    if(da > 255)
                        da = 255;
                    
                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                }
            }
        }
    }
}
