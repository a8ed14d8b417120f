/*
 * Clears every alpha byte of an 8-bit destination surface inside the clip. compose moves negative
 * source offsets onto the destination offset and takes the whole drawable when no clip is given.
 * It then intersects each clip box with the source drawable's extents, shifted into destination
 * coordinates, and visits every pixel of each remaining rectangle. The destination factor is zero,
 * so the stored byte does not depend on the old byte, the source pixels or the mask value read at
 * the same offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeOutReverse implements IComposer {
    /**
     * Mask image whose int raster is indexed as width entries per row; it must reach every pixel
     * visited.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination is read as one byte per pixel, and rows are dstStride bytes apart.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            // Example: srcX -3 and dstX 10 become 0 and 13.
            dstX-=srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY-=srcY;
            srcY = 0;
        }        
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // Source right and bottom edges: translation plus drawable width and height.
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();

        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clamps the box to the shifted source extents; if dx1 ends up at or past dx2, that
            // row loop does nothing.
            if (dx1<srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1<srcY + toDestY) dy1= srcY + toDestY;
            if (dx2>srcX2 + toDestX) dx2= srcX2 + toDestX;
            if (dy2>srcY2 + toDestY) dy2= srcY2 + toDestY;
           
            for (int y=dy1;y<dy2;y++) {
                // dstix starts at column dx1 of row y and advances one byte per pixel together
                // with maskix.
                int dstix  = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + dx1-dstX;
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    
                // 0xff & dv below undoes Java's byte sign extension.
                final byte dv = dstRawStorage[dstix];
                final int mv = maskRawStorage[maskix];
                int fbA = 0x00;
                // (0+127)/255 is 0 for every dv, so each visited byte becomes 0.
                int da =(( 0xff&dv)*fbA+127)/0xff;
                dstRawStorage[dstix] = (byte)da;
                }
            }   
        }         
    }  
}
