/*
 * Rescales every pixel in the destination's clip region by a factor fb computed from the source
 * and destination alphas, without adding any source colour. Only the alpha of the first element of
 * the source buffer is read. Pixels are ints holding alpha, red, green and blue from the top byte
 * down. They are rewritten in place, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,  int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dststride = surfaceBuffer.getStorageStride();

        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcStorage[] = (int[])srcBuffer.getRawStorage();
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
                    int fb;
                    
                    // fb is 255 minus the ratio 255*(255-source alpha)/destination alpha, or 0
                    // once that ratio exceeds 255. A fully transparent destination pixel takes the
                    // MAX_VALUE branch and so becomes 0. Example: source alpha 128 over
                    // destination alpha 255 gives a ratio of 127, so fb is 128.
                    fb = (dv >>> 24) != 0 ? (255 * (255 -(sv >>> 24))) / (dv >>> 24) : Integer.MAX_VALUE;
                    fb = fb > 255 ? 0 : (255 - fb);
                    da = (((dv >>> 24) * fb) + 127) / 255;
                    // With fb 128, a red of 200 becomes (25600+127)/255, or 100. No clamp is
                    // needed, since fb never exceeds 255.
                    dr = ((((dv >>> 16) & 255) * fb) + 127) / 255;
                    dg = ((((dv >>> 8) & 255) * fb) + 127) / 255;
                    db = (((dv & 255) * fb) + 127) / 255;

                    dstStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
       
        
    }

}
