/*
 * Blends one constant source pixel, read from the first element of the source buffer, into every
 * pixel of the destination's clip region in place. For each pixel, a source factor fa and a
 * destination factor fb are worked out from the two alphas. Each channel is then the weighted sum,
 * rounded and clamped to a byte. Pixels are ints with alpha in the top byte, then red, green and
 * blue.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtopReverse implements IComposer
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
                    int fb;
                    int fbDiv = (dv >>> 24); 
                    // fa is 255*(255-destination alpha)/source alpha, capped at 255; a zero source
                    // alpha takes the MAX_VALUE branch and is capped too. Example: source alpha
                    // 128 and destination alpha 64 give 48705/128, or 380, which is capped to 255.
                    fa = (sv >>> 24) != 0 ? (255 * (255 -(dv >>> 24))) / (sv >>> 24) : Integer.MAX_VALUE;
                    if (fa > 255)
                    {
                        fa = 255;
                    }
                    
                    fb = fbDiv != 0 ? (255 * (255 -(sv >>> 24))) / fbDiv : Integer.MAX_VALUE;
                    // fb inverts its ratio: when the ratio passes 255, or the destination alpha is
                    // zero, fb is 0; otherwise it is 255 minus the ratio. Example: source alpha
                    // 200 and destination alpha 255 give a ratio of 55, so fb is 200.
                    fb = fb > 255 ? 0 : (255 - fb);
                    
                    // With those alphas fa is 0, so the alpha is (0+51000+127)/255, or 200. The
                    // sum can reach 510, hence the clamps.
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
