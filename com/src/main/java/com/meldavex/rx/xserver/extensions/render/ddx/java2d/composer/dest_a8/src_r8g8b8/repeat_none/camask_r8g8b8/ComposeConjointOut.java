/*
 * Replaces each 8-bit alpha pixel of the destination that lies both in the clip and in the source
 * rectangle placed at (dstX, dstY) with 255 minus its old value. compose first gets the
 * destination byte storage and stride and the mask's int pixels. It then trims every clip box to
 * the placed source bounds and walks the box row by row, moving a destination index and a mask
 * index forward together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements
        IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, so srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13.
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        if (srcY < 0) { dstY -= srcY; srcY = 0; }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            // srcX + toDestX equals dstX, so each box is trimmed to start at the placed source. A
            // box that misses the source ends with dx1 >= dx2 or dy1 >= dy2 and writes nothing.
            if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
            if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
    
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
            if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
            
            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
               
                int maskix = (y-dstY) * maskStride + dx1-dstX;
                
                for(int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
                    // Masking with 0xFF turns the signed byte back into 0..255, so a stored 0xC0
                    // is read as 192 rather than -64.
                    int da = (dv & 0xFF);
                  
                    // Source is opaque, so the result alpha is 255 - ad
                    {
                        // (255 * da) / 255 is da, which is never above 255, so the pixel always
                        // becomes 255 - da: 64 gives 191, 0 gives 255 and 255 gives 0.
                        int faA = (255 * da) / 255;
                          
                        if (faA > 255)
                            faA = 0;
                        else
                            faA = 255 - faA;
                  
                        da = faA;
                  
                        // The cast keeps the low 8 bits, so 191 is stored as the byte pattern
                        // 0xBF.
                        dstRawStorage[dstix] = (byte) da;                 
                    }
                    
                    dstix++;
                    maskix++;
                }
            }
        }
       
    }
}
