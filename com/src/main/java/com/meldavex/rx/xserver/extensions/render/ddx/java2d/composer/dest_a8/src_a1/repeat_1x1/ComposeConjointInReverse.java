/*
 * Applies the conjoint reverse-in blend of a one-bit source onto an 8-bit destination alpha over a
 * region. Only the destination term is kept, weighted by the ratio of source to destination alpha
 * capped at 255. This leaves each byte unchanged when sv is 1 and zeroes it when sv is 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointInReverse implements IComposer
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
        // The stride is counted in bytes, since it indexes the byte array directly.
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        // source data(a1 type) will be stored as int32
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // first bit in a1 determines Alpha value (255 or 0)
        int sv = srcRawStorage[0] >>> 31;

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
                int dstix = dstStride * y + dx1;
                for (int x = dx1; x < dx2; x++)
                {
                    byte dv = dstRawStorage[dstix];

                    int fbDiv = dv & 0xff;
                    // A zero destination alpha takes the Integer.MAX_VALUE branch. With sv 1, any
                    // dv above 0 gives 65025 / dv, which is at least 255; with sv 0 and dv above
                    // 0, the ratio is 0.
                    int fb = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv * 255)) / fbDiv);
                    
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                    
                    // Trace sv 1, dv 100: fb 650 capped to 255, (25500 + 127) / 255 = 100. Trace
                    // sv 0, dv 100: fb 0, and 127 / 255 = 0.
                    int da = (((dv & 0xff) * fb) + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;

                    dstix += 1;
                }
            }
        }
    }

}
