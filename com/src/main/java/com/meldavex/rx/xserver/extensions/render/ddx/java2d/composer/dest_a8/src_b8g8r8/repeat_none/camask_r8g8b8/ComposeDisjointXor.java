/*
 * Rewrites the alpha bytes of an 8-bit destination surface inside the clip, giving each byte 255
 * minus its old value. compose first moves any negative source offset onto the destination offset.
 * It then intersects each clip box with the source drawable's extents, shifted into destination
 * coordinates, and walks the rows of the result. Only the destination byte feeds the formula; the
 * source picture just bounds the area, and the mask's int array is read in step with the
 * destination from origin (dstX, dstY).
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

public class ComposeDisjointXor implements IComposer {
    /**
     * Mask read as width ints per row; it must cover every visited destination pixel, offset by
     * (dstX, dstY), or the array read throws.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per destination pixel; dstStride is the byte distance between rows.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        
        int[] maskRawStorage  = ((DataBufferInt)  maskImage.getData().getDataBuffer()).getData();
        int   maskStride      = maskImage.getWidth();


        if (dstClipOnSurface==null)
           dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // adjust src offset if negative and adjust dst accordingly:
        if (srcX < 0) {
            // Example: srcX -5 and dstX 20 become 0 and 25, so the pairing of source and
            // destination pixels is kept.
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

        int toDestX = dstX - srcX ;
        int toDestY = dstY - srcY ;
        
        for (final Box box : dstClipOnSurface) {      
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Since srcX + toDestX equals dstX, the left edge never falls below dstX; a box that
            // ends up empty makes the loops run zero times.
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
                int faDivA = 0xff;
                int faA = 0xff*(0xff - (0xff&dv))/0xff;
                 if (faA>0xff)
                    faA=0xff;

                 int fbDiv = 0xff & dv;
                 // A zero destination byte gives 0x7fffffff, which is clamped to 255 below; any
                 // other byte gives 0.
                 int fbA = fbDiv == 0 ? 0x7fffffff :  0 / fbDiv;

                 if (fbA > 0xff)
                    fbA=0xff;

                 // Example: dv 100 gives faA 155, fbA 0 and da (39525+127)/255 = 155; dv 0 gives
                 // faA 255, fbA 255 and da 65152/255 = 255.
                 int da = (0xff*faA + fbA*(0xff&dv)+127)/0xff;

                 if (da>0xff)
                    da = 0xff;

                dstRawStorage[dstix] = (byte)da;

                }
            }   
        }         
    }
}
