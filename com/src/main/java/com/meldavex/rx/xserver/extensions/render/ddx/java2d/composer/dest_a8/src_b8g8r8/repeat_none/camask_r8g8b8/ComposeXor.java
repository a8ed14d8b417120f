/*
 * Replaces each alpha byte of an 8-bit destination surface inside the clip with its complement,
 * 255 minus the old value. compose moves negative source offsets onto the destination offset and
 * uses the drawable extents when the clip is null. It intersects each clip box with the source
 * drawable's extents shifted into destination coordinates, then visits every pixel row by row.
 * Only the destination byte decides the result, while the source size and offsets bound the area.
 * The mask is indexed alongside the destination, starting at (dstX, dstY).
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

public class ComposeXor implements IComposer {
    /**
     * Mask read as an int array with its width as row stride; its extent must cover the clamped
     * area.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        // The cast needs a DataBufferInt-backed raster, or it throws ClassCastException.
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            // Example: srcX -6 and dstX 2 become 0 and 8, keeping the same pixel pairing.
            dstX-=srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY-=srcY;
            srcY = 0;
        }        
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();

        // Offset that maps source coordinates onto destination coordinates, used to shift the
        // source extents for clamping.
        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // A box lying outside the shifted source extents collapses to an empty range, and the
            // loops skip it.
            if (dx1<srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1<srcY + toDestY) dy1= srcY + toDestY;
            if (dx2>srcX2 + toDestX) dx2= srcX2 + toDestX;
            if (dy2>srcY2 + toDestY) dy2= srcY2 + toDestY;
           
            for (int y=dy1;y<dy2;y++) {
                int dstix  = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + dx1-dstX;
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    
                final byte dv = dstRawStorage[dstix];
                final int mv = maskRawStorage[maskix];
                // fa is the destination's complement; 0xff & dv keeps bytes above 127 positive, so
                // dv 100 gives 155.
                int fa = 0xff - (0xff &dv);

                int fbA = 0x0;
                 
                 // With fbA 0, da = (255*fa+127)/255 = fa; for example, dv 0 gives 255 and dv 255
                 // gives 0.
                 int da = (0xff* fa + fbA*(0xFF&dv)+127)/0xff;
                   if (da>0xff)
                      da = 0xff;

                dstRawStorage[dstix] = (byte)da;
                }
            }   
        }         
        
    }  
}
