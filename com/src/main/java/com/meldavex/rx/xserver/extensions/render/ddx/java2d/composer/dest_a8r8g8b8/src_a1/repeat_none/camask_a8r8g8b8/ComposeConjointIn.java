/*
 * Composites a one-bit source into a 32-bit ARGB destination through an ARGB mask, computing alpha
 * only. compose walks each box of the destination clip and cuts it to the area the source covers.
 * For each pixel it reads one source bit, the destination int and the mask int at matching
 * offsets. Where the bit is set, the new alpha is mask alpha times min(1, dest alpha / mask
 * alpha), and the colour bytes are always stored as 0.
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

public class ComposeConjointIn implements IComposer
{
     
    /**
     * The image must be backed by a DataBufferInt, or the cast in compose throws, and its width
     * serves as the row stride in ints.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointIn(BufferedImage maskImage)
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
        // The stride is in bits, so 4 ints of storage per row give 128, and each source pixel is
        // found by a bit index.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if(null==dstClipOnSurface)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Shifting both origins keeps toDestX the same: srcX -3 with dstX 10 becomes 0 and 13, an
        // offset of 13 either way.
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
            
            // Cut the box to the source span in destination space, from dstX up to srcX2+toDestX;
            // if nothing is left, the loops below run zero times.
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
                // The mask is addressed from the adjusted dstX and dstY, so its origin sits at the
                // destination origin.
                int maskix = ((y-dstY)*maskStride + (dx1-dstX));
                
                for(int x=dx1;x<dx2;x++)
                {
                    // Bits are read most significant first, so index 37 reads word 1 shifted right
                    // by 26.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1; //always fits in 1 byte (though refactor the code later)
                    int dv = dstRawStorage[dstix];  //get storage address and offset using rawaccess not getsample/setsample 
                    int mv = maskRawStorage[maskix];
                
                    
                    int faDivA = mv>>>24;
                    // Dest alpha 100 with mask alpha 200 gives 25500/200 = 127. A zero mask alpha
                    // gives MAX and then 255, but da is 0 anyway because it multiplies by mask
                    // alpha.
                    int faA = (faDivA==0)?Integer.MAX_VALUE:((255 *(dv>>>24))/faDivA);  
                    if(faA>255)
                    {   
                        faA=255;  //clamp
                    }   
                    
                    // da is 0 where the bit is clear, otherwise mask alpha times fa, and the +127
                    // rounds the division. With mask alpha 255, fa 128 and sv 1: (32640+127)/255 = 128.
                    int da = ((sv*faDivA*faA+127)/255);
                    
                    //store
                    dstRawStorage[dstix] = (da << 24);
                    
                    // All three indices advance per column: one bit of source, and one int each of
                    // destination and mask.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
    

}
