/*
 * Scales every pixel of the destination's clip region by a factor fb that shrinks as the source
 * alpha grows, without adding any source colour. Only the alpha of the first element of the source
 * buffer is consulted, so the same factor rule applies everywhere. Pixels are ints with alpha,
 * red, green and blue from the high byte to the low. They are updated in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOutReverse implements IComposer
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
                    
                    // fb is 255*(255-source alpha)/destination alpha, capped at 255. A zero
                    // destination alpha uses MAX_VALUE, caps to 255 and keeps the pixel, while an
                    // opaque source gives fb 0 and clears it. Example: source alpha 128 over
                    // destination alpha 255 gives fb 127.
                    fb = (dv >>> 24) != 0 ? (255 * (255 -(sv >>> 24))) / (dv >>> 24) : Integer.MAX_VALUE;
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                
                    da = (((dv >>> 24) * fb) + 127) / 255;
                    // With fb 127, a red of 200 becomes (25400+127)/255, or 100. Since fb never
                    // exceeds 255, these channels stay within a byte.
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
