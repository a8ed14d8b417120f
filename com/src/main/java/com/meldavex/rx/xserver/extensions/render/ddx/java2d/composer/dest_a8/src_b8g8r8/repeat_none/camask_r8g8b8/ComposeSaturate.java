/*
 * Sets every alpha byte of an 8-bit destination surface inside the clip to 255. compose moves
 * negative source offsets onto the destination offset and falls back to the drawable extents when
 * the clip is null. It intersects each clip box with the source drawable's extents shifted into
 * destination coordinates, then walks each row. For each byte it adds the byte's complement to the
 * byte itself, and that sum is 255 for every value. The mask int at the same offset from (dstX,
 * dstY) is read, but it does not enter the sum.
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

public class ComposeSaturate implements IComposer {
    /**
     * Mask indexed with its width as row length; it must be large enough for every visited offset.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // Row pitch of the destination byte buffer, used to turn (x, y) into a flat index.
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            // Example: srcX -1 and dstX 0 become 0 and 1.
            dstX-=srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY-=srcY;
            srcY = 0;
        }        
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // Source far edges in surface coordinates: for example, translation.y 2 and height 20 give
        // 22.
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();

        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clamping cannot lower the left or top edge below dstX or dstY, because srcX +
            // toDestX equals dstX.
            if (dx1<srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1<srcY + toDestY) dy1= srcY + toDestY;
            if (dx2>srcX2 + toDestX) dx2= srcX2 + toDestX;
            if (dy2>srcY2 + toDestY) dy2= srcY2 + toDestY;
           
            for (int y=dy1;y<dy2;y++) {
                int dstix  = y*dstStride + dx1;
                // Mask coordinates are destination coordinates minus (dstX, dstY).
                int maskix = (y-dstY)*maskStride + dx1-dstX;
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                final byte dv = dstRawStorage[dstix];
                final int mv = maskRawStorage[maskix];
                int faDivA = 0xff;
                // 255*(255-dv) is a multiple of 255, so faA is exactly 255 minus the byte; for
                // example, dv 40 gives 215.
                int faA = 0xff*(0xff - (0xff&dv))/0xff;
                if (faA>0xff)
                    faA=0xff;

                 // Adding the byte back gives 255 for every dv, for example 215+40.
                 int da = faA + (0xff&dv);  

                if (da>0xff)
                    da = 0xff;

                 dstRawStorage[dstix] = (byte)da;
                }
            }   
        }         
        
    }  
}
