/*
 * Replaces every pixel of the destination's clip region with the first source pixel weighted by a
 * factor fa. The destination's colour is discarded, and only its alpha is used to set fa. Pixels
 * are ints with alpha in the top byte, followed by red, green and blue. The clip defaults to the
 * destination drawable's extents, and rows are walked through the flat destination array using its
 * stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointOut implements IComposer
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
                    int fa;
                    
                    // fa is 255*(255-destination alpha)/source alpha, capped at 255. A zero source
                    // alpha hits MAX_VALUE and is capped to 255, while an opaque destination gives
                    // 0, so the pixel becomes 0. Example: source alpha 255 and destination alpha
                    // 64 give fa 191.
                    fa = (sv >>> 24) != 0 ? (255 * (255 -(dv >>> 24))) / (sv >>> 24) : Integer.MAX_VALUE;
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                
                    // Scaling is rounded: alpha 255 with fa 191 gives (48705+127)/255, or 191. At
                    // fa 255, each channel keeps its source value.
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
