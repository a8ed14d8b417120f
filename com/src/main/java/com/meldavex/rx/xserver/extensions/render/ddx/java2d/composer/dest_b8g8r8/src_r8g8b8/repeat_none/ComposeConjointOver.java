/*
 * Puts source pixels over destination pixels where the clip region overlaps the untiled source
 * rectangle. compose shifts away negative source origins, derives one offset from source to
 * destination and trims each clip box to the mapped source. For each pixel it adds the source
 * channel weighted by 255 to the destination channel weighted by a factor fb, with rounding. fb is
 * 255 minus a fixed 255, so the destination term is zero and the written pixel is the source with
 * its red and blue bytes swapped.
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

public class ComposeConjointOver implements IComposer
{
    /**
     * Reads both buffers and writes only the destination, in place, inside the trimmed clip boxes.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        if(dstClipOnSurface==null) 
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is clamped to zero, and the destination origin moves by the
        // same amount to keep alignment.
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
        
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        
        // The offset that maps a source coordinate to its destination coordinate; it stays
        // constant for the whole call.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        for(Box b : dstClipOnSurface)
        {
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();
            
            // Each box is clamped to the source rectangle mapped into destination space, so source
            // indices stay within the translated source extent.
            if(dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY) dy1 = srcY+toDestY;
            
            if(dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2+toDestY) dy2 = srcY2+toDestY;
            
            for(int dy=dy1;dy<dy2;dy++)
            {
                int srcy = dy-toDestY;
                int srcx = dx1-toDestX;
                int srcix = srcy*srcStride+srcx;
                
                int dstix = dy*dstStride+dx1;
                
                int x = dx1;
                while(x<dx2)
                {
                    int sv = srcRawStorage[srcix];
                    // The destination value is needed because it feeds the fb term of the blend.
                    int dv = dstRawStorage[dstix];
                    
                    int fb = 255;
                    // 255 minus the fixed 255 gives fb = 0.
                    fb = (fb<=255) ? 255 - fb : 0;
                    
                    // The destination is read with red in the low byte and blue in bits 16 to 23,
                    // the layout it is written in. For source red 200 and fb 0, the result is
                    // (51000+0+127)/255 = 200.
                    int dr = ((255*((sv >>> 16) & 0xff))+(fb*(dv & 0xff))+127)/255;
                    // Caps the rounded sum at 255 so each channel fits in one byte.
                    if(dr>255) dr = 255;
                    int dg = ((255*((sv >>> 8) & 0xff))+(fb*((dv >>> 8) & 0xff))+127)/255;
                    if(dg>255) dg = 255;
                    int db = ((255*(sv & 0xff))+(fb*((dv >>> 16) & 0xff))+127)/255;
                    if(db>255) db = 255;
                    
                    // Bits 24 to 31 are written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                        
                    x++;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
