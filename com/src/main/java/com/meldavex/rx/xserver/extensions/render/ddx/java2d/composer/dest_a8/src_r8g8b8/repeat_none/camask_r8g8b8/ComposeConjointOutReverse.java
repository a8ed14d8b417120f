/*
 * Sets each 8-bit alpha pixel of the destination that lies in both the clip and the source
 * rectangle placed at (dstX, dstY) to a value derived from its current alpha through a
 * divide-then-invert factor. compose reads the destination's raw byte storage and stride, takes
 * the mask's backing int array and replaces a null clip with the drawable extents. It then
 * processes the clip box by box, each box trimmed to the placed source.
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

public class ComposeConjointOutReverse implements
        IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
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

            if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
            if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
    
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
            if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
            
            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
               
                // The mask is indexed relative to (dstX, dstY): with y = 12, dstY = 10, dx1 = 15,
                // dstX = 10 and maskStride = 20, the row starts at 2*20 + 5 = 45.
                int maskix = (y-dstY) * maskStride + dx1-dstX;
                
                for(int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
                    int da = (dv & 0xFF);
                  
                    // Fb = 1 - min(1, as/ad) with an opaque source
                    {
                        int fbDiv = dv & 0xFF;
                        // 255*255 / da is 256 or more for every da from 1 to 254 and exactly 255
                        // for da = 255. da = 0 takes Integer.MAX_VALUE so that no division by zero
                        // happens. After the test below, fbA is therefore always 0.
                        int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255*255 / fbDiv);
                        
                        if (fbA > 255)
                            fbA = 0;
                        else
                            fbA = 255 - fbA;
                  
                        // With fbA at 0 this is 127 / 255, so every pixel written is 0; the +127
                        // rounds the product to the nearest multiple of 255.
                        da = (((dv & 0xFF) * fbA + 127) / 255);
                  
                        dstRawStorage[dstix] = (byte) da;                 
                    }
                    
                    dstix++;
                    maskix++;
                }
            }
        }
       
    }
}
