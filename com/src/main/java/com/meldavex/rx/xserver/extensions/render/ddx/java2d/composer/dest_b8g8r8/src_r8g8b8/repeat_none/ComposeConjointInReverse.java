/*
 * Rewrites the destination pixels that lie inside both the clip region and the untiled source
 * rectangle, keeping their colour. Only the destination buffer is read and written. The source
 * picture supplies only its size, its translation and the origin shift used to bound the area.
 * Each channel is scaled by a fixed factor of 255 with rounding, which returns the same byte, and
 * the pixel is repacked in the layout it was read in. The visible effect is that bits 24 to 31 of
 * every touched pixel become zero.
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
 * XR_OPERATOR_CONJOINT_INREVERSE,
 * conjointInReverse(Fa,Fb) = 1
 * dest_a_clipped = min(sa, da, 1 - (1-da)/sa)
 * 
 * dest_r = 1 * Dr
 * dest_g = 1 * Dg
 * dest_b = 1 * Db
 * dest_a = min(sa, da, 1 - (1-da)/sa)
 */

public class ComposeConjointInReverse implements IComposer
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
        
        // A negative source origin is clamped to zero and the destination origin moves by the same
        // amount, keeping the two aligned.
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
        
        // The source extent is used here only to limit the area; its pixels are never fetched.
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
            
            // The box is limited to the source rectangle moved into destination space by toDestX
            // and toDestY; an empty result skips the loops.
            if(dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY) dy1 = srcY+toDestY;
            
            if(dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2+toDestY) dy2 = srcY2+toDestY;
            
            for(int dy=dy1;dy<dy2;dy++)
            {   
                // No source index is kept, because the loop never reads source pixels.
                int dstix = dy*dstStride+dx1;
                
                int x = dx1;
                
                while(x<dx2)
                {
                    int dv = dstRawStorage[dstix];
                    
                    int fb = 255;
                    if(fb>255)
                        fb = 255;
                    
                    // The low byte is read as red and bits 16 to 23 as blue, matching the order
                    // written below; a channel of 90 gives (255*90+127)/255 = 90.
                    int dr = (fb*(dv & 0xff)+0x7f)/255;
                    int dg = (fb*((dv >>> 8) & 0xff)+0x7f)/255;
                    int db = (fb*((dv >>> 16) & 0xff)+0x7f)/255;
                    
                    // Written in the same layout as read, so each channel stays in its own byte.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                        
                    x++;
                        
                    dstix++;
                }
            }
        }
    }
}
