/*
 * Composites a one-bit source into a 32-bit ARGB destination through an ARGB mask, writing alpha
 * only. compose cuts each destination clip box to the area the source covers. It walks that area
 * with a source bit index and destination and mask int indexes moving together. Where the bit is
 * set, the new alpha is mask alpha times 1 - min(1, dest alpha / mask alpha), and the colour bytes
 * are stored as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
     
    /**
     * The raster must use a DataBufferInt for the cast in compose, and its width is taken as the
     * stride in ints.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, 
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
 
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The stride is in bits per source row, since each source pixel is one bit.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A missing clip falls back to the destination's drawable extents.
        if(null==dstClipOnSurface)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The destination origin shifts with the source origin, so the source-to-destination
        // offset computed below stays the same.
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
        
        Point trans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = (srcPicture.getDrawable().getWidth()+trans.x);
        int srcY2 = (srcPicture.getDrawable().getHeight()+trans.y);
        
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);
     
        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clip the box to dstX..srcX2+toDestX and the matching rows; an empty box runs no
            // iterations.
            if( dx1 < (srcX+toDestX) )
            {
                dx1 = (srcX+toDestX);
            }
            
            if( dy1 < (srcY+toDestY) )
            {
                dy1 = (srcY+toDestY);
            }
            
            if( dx2 > (srcX2+toDestX))
            {
                dx2 = (srcX2+toDestX);
            }
            
            if( dy2 > (srcY2+toDestY))
            {
                dy2 = (srcY2+toDestY);
            }
         
            for(int y=dy1;y<dy2;y++)
            {
                int srcix = ((y-toDestY)*srcStride + (dx1-toDestX));
                int dstix = (y*dstStride+dx1);
                // The mask index counts from the adjusted dstX and dstY.
                int maskix = ((y-dstY)*maskStride + (dx1-dstX));
                
                for(int x=dx1;x<dx2;x++)
                {                  
                    // Bits are read from the most significant end of each int, as bit 31 - (index
                    // mod 32).
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1; //always fits in 1 byte ( though refactor the code later)
                    int dv = dstRawStorage[dstix];  //get storage address and offset using rawaccess not getsample/setsample 
                    int mv = maskRawStorage[maskix];
                    
 
                    int faDivA = mv>>>24;
                    // Dest alpha 64 with mask alpha 255 gives 16320/255 = 64, and the next line
                    // turns that into 191. Ratios above 255 give fa 0, and so does a zero mask
                    // alpha.
                    int faA = (faDivA==0)?Integer.MAX_VALUE:((255 *(dv>>>24))/faDivA);  
                    faA = (faA>255)?0:255-faA;
                    
                    // da is 0 where the bit is clear, otherwise mask alpha times fa, rounded:
                    // (255*191+127)/255 = 191.
                    int da = ((sv*faDivA*faA+127)/255);
                    
                    //store
                    dstRawStorage[dstix] = (da << 24);
                    
                    // All indices move one pixel per column.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
