/*
 * Fills every alpha byte of an 8-bit destination surface inside the clip with 255. compose moves
 * negative source offsets onto the destination offset, uses the drawable extents when the clip is
 * null, and intersects each clip box with the source drawable's extents shifted by dstX-srcX and
 * dstY-srcY. It visits each pixel of the resulting rectangles row by row. The source factor is
 * full and the destination factor is zero, so the written byte is fixed regardless of the old byte
 * or the mask int read beside it.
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

public class ComposeOver implements IComposer {
    /**
     * Mask with one int per pixel and its width as row length, aligned so its origin is at (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        // The cast throws ClassCastException unless the mask raster is backed by ints.
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        // With no clip, the whole destination drawable is covered.
        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            dstX-=srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            // Example: srcY -4 and dstY 6 become 0 and 10.
            dstY-=srcY;
            srcY = 0;
        }        
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();

        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Each box is cut to the source extents in destination coordinates; boxes wholly
            // outside leave dx1 >= dx2 or dy1 >= dy2 and write nothing.
            if (dx1<srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1<srcY + toDestY) dy1= srcY + toDestY;
            if (dx2>srcX2 + toDestX) dx2= srcX2 + toDestX;
            if (dy2>srcY2 + toDestY) dy2= srcY2 + toDestY;
           
            for (int y=dy1;y<dy2;y++) {
                int dstix  = y*dstStride + dx1;
                // Mask index is the destination position minus (dstX, dstY), with maskStride ints
                // per row.
                int maskix = (y-dstY)*maskStride + dx1-dstX;
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {                    
                final byte dv = dstRawStorage[dstix];
                final int mv = maskRawStorage[maskix];
                int fbA = 0;
                // With fbA 0 the numerator is 65025+127 = 65152, and 65152/255 is 255, so each
                // byte becomes fully opaque whatever dv held.
                int da = (0xff*0xff + ((0xff&dv)*fbA)+127)/0xff;
                if (da>0xff)
                   da = 0xff;
                dstRawStorage[dstix] = (byte)da;
                }
            }   
        }         
        
    }  
}
