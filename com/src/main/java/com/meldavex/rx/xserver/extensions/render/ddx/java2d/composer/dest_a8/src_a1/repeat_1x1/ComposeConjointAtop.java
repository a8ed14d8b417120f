/*
 * Applies the conjoint-atop blend of a one-bit source onto an 8-bit destination alpha over a
 * region. The factors are ratios of the two alphas clamped into 0..255. A zero divisor yields
 * Integer.MAX_VALUE so that the following test clamps it. Worked through both source values, the
 * factors collapse so the rounded result is the original destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop implements IComposer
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

                    int faDiv = sv * 255;
                    // sv 0 takes the MAX_VALUE branch and gives fa 255 after the clamp; sv 1 gives
                    // 255 times dv over 255, which is dv.
                    int fa = (faDiv == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDiv);

                    if (fa > 255)
                    {
                        fa = 255;
                    }

                    int fbDiv = dv & 0xff;
                    // An fb over 255, including the zero-dv case, becomes 0; otherwise it is
                    // inverted. With sv 1, fb ends as 0 for every dv. With sv 0 and dv above 0, fb
                    // is 0 before inversion and 255 after.
                    int fb = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv * 255)) / fbDiv);

                    if (fb > 255)
                    {
                        fb = 0;

                    }
                    else
                    {
                        fb = 255 - fb;
                    }

                    // Trace sv 1, dv 100: fa 100, fb 650 then 0, (25500 + 127) / 255 = 100. Trace
                    // sv 0, dv 100: fa 255, fb 255, (25500 + 127) / 255 = 100.
                    int da = ((sv * 255 * fa) + (dv & 0xff) * fb + 127) / 255;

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
