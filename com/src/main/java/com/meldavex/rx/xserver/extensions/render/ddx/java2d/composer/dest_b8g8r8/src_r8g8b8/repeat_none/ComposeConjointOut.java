/*
 * Writes a result derived from source pixels into the destination area where the clip region
 * overlaps the untiled source rectangle. compose shifts away negative source origins and maps
 * source coordinates to destination ones by a single offset. It trims every clip box to that
 * mapped rectangle and fills it row by row from the raw int buffers. The factor applied to every
 * source channel starts at 255 and is replaced by 255 minus itself, which is zero. Each written
 * channel is therefore (0+127)/255 = 0, so the trimmed area is filled with zero pixels.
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
 * XR_OPERATOR_CONJOINT_OUT,
 * conjointOut(Fa,Fb) = min(1, (1-Sa)/Da))
 * dest_a_clipped = min(sa, da, (1-sa)/da)
 * 
 * dest_r = min(1, (1-Sa)/Da)) * Sr
 * dest_g = min(1, (1-Sa)/Da)) * Sg
 * dest_b = min(1, (1-Sa)/Da)) * Sb
 * dest_a = min(sa, da, (1-sa)/da)
 */

public class ComposeConjointOut implements IComposer
{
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
        
        // A negative source origin is clamped to zero and the destination origin moves by the same
        // amount; srcX -4 with dstX 20 becomes 0 and 24.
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
        
        // The right and bottom limits of the source are its drawable size plus the surface
        // translation.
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
            
            // Clamps the box to the source rectangle in destination coordinates, so no source
            // index falls before column or row zero of the mapped area.
            if(dx1<srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY) dy1 = srcY+toDestY;
            
            if(dx2>srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2+toDestY) dy2 = srcY2+toDestY;
            
            for(int dy=dy1;dy<dy2;dy++)
            {
                int srcy = dy-toDestY;
                int srcx = dx1-toDestX;
                // The source index starts at the column matching the trimmed left edge and
                // advances in step with the destination index.
                int srcix = srcy*srcStride+srcx;
                
                int dstix = dy*dstStride+dx1;
                
                int x = dx1;
                while(x<dx2)
                {
                    int sv = srcRawStorage[srcix];
                    
                    int fa = 255;
                    // The ternary gives 255 minus the factor when the factor is at most 255, and 0
                    // above that; with the factor at 255, both branches give 0.
                    fa = (fa<=255) ? 255 - fa : 0;
                    
                    // With a factor of 0, every channel computes to 127/255, which is 0 in integer
                    // division.
                    int dr = (fa*((sv >>> 16) & 0xff)+0x7f)/255;
                    int dg = (fa*((sv >>> 8) & 0xff)+0x7f)/255;
                    int db = (fa*(sv & 0xff)+0x7f)/255;
                    
                    // The byte order is swapped as in the other composers: source bits 16 to 23 go
                    // to the low byte, and bits 24 to 31 are zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                        
                    x++;
                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
