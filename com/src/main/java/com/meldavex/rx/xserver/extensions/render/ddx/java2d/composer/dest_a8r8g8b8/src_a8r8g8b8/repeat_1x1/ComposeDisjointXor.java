/*
 * Combines the first source pixel with each pixel of the destination's clip region, weighting the
 * source by fa and the destination by fb. Each factor falls as the other picture's alpha rises,
 * and both are computed per pixel from the two alphas. The weighted channels are added, rounded to
 * nearest and clamped to 255, and the packed result replaces the destination pixel in place.
 * Pixels are ints with alpha in the top byte, then red, green and blue.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer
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
                // dstix starts at the row's x1 offset and steps one int per pixel; x2 and y2 are
                // exclusive bounds.
                int dstix = (y * dststride) + x1;
                for (int x = x1; x < x2; x++)
                {
                    int dv = dstStorage[dstix];
                    int da;
                    int dr;
                    int dg;
                    int db;
                    int fa;
                    int fb;
                    
                    // fa is 255*(255-destination alpha)/source alpha, capped at 255; a zero source
                    // alpha takes MAX_VALUE and is capped too. Example: both alphas at 128 give
                    // 32385/128, or 253.
                    fa = (sv >>> 24) != 0 ? (255 * (255 -(dv >>> 24))) / (sv >>> 24) : Integer.MAX_VALUE;
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    
                    // fb mirrors fa with the roles swapped, so an opaque source gives fb 0 and a
                    // transparent destination gives fb 255.
                    fb = (dv >>> 24) != 0 ? (255 * (255 -(sv >>> 24))) / (dv >>> 24) : Integer.MAX_VALUE;
                    if (fb > 255)
                    {
                        fb = 255;
                    }
                    
                    // With both alphas at 128 and both factors at 253, the alpha is
                    // (32384+32384+127)/255, or 254. Sums can reach 510, hence each clamp.
                    da = (((sv >>> 24) * fa) + ((dv >>> 24) * fb) + 127) / 255;
                    if (da > 255)
                    {
                        da = 255;
                    }
                    dr = ((((sv >>> 16) & 255) * fa) + ((dv >>> 16 & 255) * fb) + 127) / 255;
                    if (dr > 255)
                    {
                        dr = 255;
                    }
                    dg = ((((sv >>> 8) & 255) * fa) + ((dv >>> 8 & 255) * fb) + 127) / 255;
                    if (dg > 255)
                    {
                        dg = 255;
                    }
                    db = (((sv & 255) * fa) + ((dv & 255) * fb) + 127) / 255;
                    if (db > 255)
                    {
                        db = 255;
                    }
                    dstStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                }
            }
        }
       
        
    }

}
