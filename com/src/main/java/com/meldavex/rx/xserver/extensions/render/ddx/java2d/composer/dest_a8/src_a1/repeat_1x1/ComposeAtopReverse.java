/*
 * Blends a one-bit source into an 8-bit destination alpha over a region using reverse-atop
 * factors: the source is weighted by the inverse destination alpha, and the destination by the
 * source alpha. The two terms sum to sv times 255 times 255. After rounding, each byte therefore
 * becomes 255 when sv is 1 and 0 when sv is 0, whatever its old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region regionOnDstPicture,
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // source data(a1 type) will be stored as int32
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // first bit in a1 determines Alpha value (255 or 0)
        int sv = srcRawStorage[0] >>> 31;

        // A null region composes the full drawable extents.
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
                // The index advances one byte per pixel within a row and restarts from the stride
                // on the next row.
                int dstix = dstStride * y + dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];

                    int fa = 255 - (dv & 0xff);
                    int fb = (sv * 255);
                    // Trace sv 1, dv 100: fa 155, fb 255, (39525 + 25500 + 127) / 255 = 255. Trace
                    // sv 0: (0 + 0 + 127) / 255 = 0, because the added 127 is below one full unit
                    // of 255.
                    int da = (((sv * 255) * fa) + ((dv & 0xff) * fb) + 127) / 255;

                    if (da > 255)
                    {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;

                    dstix += 1;
                }
            }
        }
    }

}
