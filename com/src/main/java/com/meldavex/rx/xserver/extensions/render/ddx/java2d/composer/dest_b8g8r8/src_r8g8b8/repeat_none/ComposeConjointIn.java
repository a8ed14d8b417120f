/*
 * Copies each source pixel into the destination surface wherever the clip region overlaps the
 * source rectangle, with no tiling of the source, and reorders the channels on the way. compose
 * works directly on the raw int arrays of both surface buffers. It shifts the origins so neither
 * source coordinate is negative and computes one fixed offset from source to destination. It then
 * trims each clip box to the source area mapped into destination space and walks the remaining
 * rows and pixels. Each channel is multiplied by a fixed factor of 255 with rounding, which gives
 * back the input byte unchanged.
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
 * XR_OPERATOR_CONJOINT_IN,
 * source and destination carry no alpha, so the source factor is 1:
 * 
 * dest_r = Sr
 * dest_g = Sg
 * dest_b = Sb
 */

public class ComposeConjointIn implements IComposer
{
    /**
     * Writes into the destination buffer in place; pixels outside the trimmed clip boxes keep
     * their old values.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both buffers are cast to int arrays holding one packed pixel per element, indexed as row
        // times stride plus column.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        if(dstClipOnSurface==null) 
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is pulled to zero and the destination origin moves by the same
        // amount; for example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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
        
        // The source's right and bottom limits are its drawable size shifted by the surface
        // translation from PictureComposeJ2D.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        
        // Adding toDestX to a source column gives its destination column; in the example above it
        // is 13, so source column 0 lands at destination column 13.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        for(Box b : dstClipOnSurface)
        {
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();
            
            // Trims the box to the mapped source area: with toDestX 13 and a 50-wide untranslated
            // source, a box spanning 0 to 100 shrinks to 13 to 63. A box that ends up empty skips
            // both loops.
            if(dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY) dy1 = srcY+toDestY;
            
            if(dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2+toDestY) dy2 = srcY2+toDestY;
            
            for(int dy=dy1;dy<dy2;dy++)
            {
                int srcy = dy-toDestY;
                int srcx = dx1-toDestX;
                // Source and destination indices start at the trimmed row's left edge and then
                // advance together by one element per pixel.
                int srcix = srcy*srcStride+srcx;
                
                int dstix = dy*dstStride+dx1;
                
                int x = dx1;
                while(x<dx2)
                {
                    int sv = srcRawStorage[srcix];
                    
                    // The factor is fixed at 255, the unit value on a 0 to 255 scale.
                    int fa = 255;
                    if(fa>255)
                        fa = 255;
                    
                    // Adding 0x7f before dividing by 255 rounds to nearest; with factor 255 and
                    // channel 200 this is (51000+127)/255 = 200.
                    int dr = (fa*((sv >>> 16) & 0xff)+0x7f)/255;
                    int dg = (fa*((sv >>> 8) & 0xff)+0x7f)/255;
                    int db = (fa*(sv & 0xff)+0x7f)/255;
                    
                    // Source bits 16 to 23 go to the low byte and source bits 0 to 7 go to bits 16
                    // to 23, so red and blue swap places and the top byte is written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                        
                    x++;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
