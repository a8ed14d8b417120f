/*
 * Overwrites destination pixels inside both the clip region and the untiled source rectangle,
 * using the destination's own channels scaled by a factor. Only the destination buffer is
 * accessed. The source picture gives the extent and origin shift that bound the area. The factor
 * is 255 minus a fixed 255, which is zero, so each channel becomes (0*c+127)/255 = 0 and every
 * pixel in the trimmed boxes is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/*
 * XR_OPERATOR_CONJOINT_OUTREVERSE,
 * conjointOutReverse(Fa,Fb) = min(1, (1-Da)/Sa))
 * dest_a_clipped = min(sa, da, (1-da)/sa)
 * 
 * dest_r = min(1, (1-Da)/Sa)) * Dr
 * dest_g = min(1, (1-Da)/Sa)) * Dg
 * dest_b = min(1, (1-Da)/Sa)) * Db
 * dest_a = min(sa, da, (1-da)/sa)
 */

public class ComposeConjointOutReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        if(dstClipOnSurface==null) 
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is clamped to zero, and the destination origin moves by the
        // same amount so the mapped area stays aligned.
        if(srcX<0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        
        if(srcY<0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // The translated source size bounds the area even though no source pixel is read.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        for(Box b : dstClipOnSurface)
        {
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();
            
            // Restricts the box to the mapped source rectangle; if the box lies wholly outside it,
            // dx1 reaches dx2 or beyond and nothing is written.
            if(dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY) dy1 = srcY+toDestY;
            
            if(dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2+toDestY) dy2 = srcY2+toDestY;
            
            for(int dy=dy1;dy<dy2;dy++)
            {   
                // Only the destination index is needed because the source buffer is never opened.
                int dstix = dy*dstStride+dx1;
                
                int x = dx1;
                
                while(x<dx2)
                {
                    int dv = dstRawStorage[dstix];
                    
                    int fb = 255;
                    // 255 minus the fixed 255 is 0; the other branch would apply only to factors
                    // above 255.
                    fb = (fb<=255) ? 255 - fb : 0;
                    
                    // With a factor of 0, a channel of 180 gives (0+127)/255 = 0.
                    int dr = (fb*(dv & 0xff)+0x7f)/255;
                    int dg = (fb*((dv >>> 8) & 0xff)+0x7f)/255;
                    int db = (fb*((dv >>> 16) & 0xff)+0x7f)/255;
                    
                    // The pixel is repacked in the layout it was read in, so all bits end up zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                        
                    x++;
                        
                    dstix++;
                }
            }
        }
    }
}
