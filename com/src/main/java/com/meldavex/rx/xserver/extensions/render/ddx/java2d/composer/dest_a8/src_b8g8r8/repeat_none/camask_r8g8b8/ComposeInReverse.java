/*
 * Walks the clipped area of an 8-bit alpha destination surface and writes each byte back with the
 * value it already held. compose moves negative source offsets onto the destination, intersects
 * each clip box with the source drawable extents shifted into destination coordinates, and then
 * visits each row. The formula scales the destination byte by 255/255 with rounding, which returns
 * the same byte. The mask's int array is read at the matching offset from (dstX, dstY).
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

public class ComposeInReverse implements IComposer {
    /**
     * Mask holding one int per pixel with rows as long as its width, aligned so its origin sits at
     * (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        // The cast needs an int-backed mask raster; any other buffer type throws
        // ClassCastException.
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            dstX-=srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            // Example: srcY -2 and dstY 7 become 0 and 9.
            dstY-=srcY;
            srcY = 0;
        }        
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // Right and bottom source limits in surface coordinates: for example, translation.x 4 and
        // width 30 give 34.
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();

        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx1<srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1<srcY + toDestY) dy1= srcY + toDestY;
            if (dx2>srcX2 + toDestX) dx2= srcX2 + toDestX;
            if (dy2>srcY2 + toDestY) dy2= srcY2 + toDestY;
           
            for (int y=dy1;y<dy2;y++) {
                int dstix  = y*dstStride + dx1;
                // Mask column is x minus dstX and mask row is y minus dstY, so mask pixel (0,0)
                // lines up with destination (dstX, dstY).
                int maskix = (y-dstY)*maskStride + dx1-dstX;
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    
                final byte dv = dstRawStorage[dstix];
                final int mv = maskRawStorage[maskix];
                int fbA = 0xff;
                // Example: dv 200 gives (51000+127)/255 = 200; the +127 rounds without reaching
                // the next integer, so the byte is unchanged.
                int da =(( 0xff&dv)*fbA+127)/0xff;
                dstRawStorage[dstix] = (byte)da;

                }    
            }   
        }         
    } 
}
