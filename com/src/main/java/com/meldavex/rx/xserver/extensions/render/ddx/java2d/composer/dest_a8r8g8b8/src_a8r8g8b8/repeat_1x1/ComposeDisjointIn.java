/*
 * Overwrites every pixel of the destination's clip region with the one source pixel scaled by a
 * factor fa. fa is taken from the source and destination alphas, so the old destination colour
 * enters only through its alpha. Pixels are ints with alpha in the top byte, then red, green and
 * blue. The source value comes from the first element of the source buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dststride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcStorage[] = (int[]) srcBuffer.getRawStorage();
        int sv = srcStorage[0];

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface)
        {
            int x1, y1, x2, y2;

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            for (int y = y1; y < y2; y++)
            {
                int dstix = (y * dststride) + x1;
                for (int x = x1; x < x2; x++)
                {
                    int dv = dstStorage[dstix];
                    int da;
                    int dr;
                    int dg;
                    int db;
                    int fa;

                    // The ratio 255*(255-destination alpha)/source alpha becomes 255 minus the
                    // ratio, or 0 once it passes 255. A zero source alpha takes the MAX_VALUE
                    // branch, gives 0 and makes the pixel transparent black. Example: source alpha
                    // 255 and destination alpha 128 give a ratio of 127, so fa is 128.
                    fa = (sv >>> 24) != 0 ? (255 * (255 - (dv >>> 24))) / (sv >>> 24) : Integer.MAX_VALUE;

                    fa = fa > 255 ? 0 : (255 - fa);

                    // Adding 127 before dividing by 255 rounds to nearest: alpha 255 with fa 128
                    // gives 32767/255, or 128. No clamp is needed, since each product is at most
                    // 255*255.
                    da = (((sv >>> 24) * fa) + 127) / 255;
                    dr = ((((sv >>> 16) & 255) * fa) + 127) / 255;
                    dg = ((((sv >>> 8) & 255) * fa) + 127) / 255;
                    db = (((sv & 255) * fa) + 127) / 255;
                    
                    dstStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }

    }

}
