/*
 * Scales each colour channel of every destination pixel inside the clip by 255 minus the product
 * of a one-bit source and the matching mask channel. compose clamps every clip box to the source
 * rectangle translated into destination space, then visits its pixels row by row. It keeps the
 * destination and mask indices in step and finds the source bit by absolute bit offset. Pixels are
 * written straight back into the destination surface's int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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

/**
 * Applies a per-channel mask, weighted by the source bit, to a B8G8R8 destination, rewriting the
 * surface's int array in place.
 */
public class ComposeDisjointAtop implements IComposer
{
    /**
     * Mask read through its int data buffer, with its row stride taken from getWidth() and its
     * origin placed at (dstX, dstY).
     */
    private final BufferedImage maskImage;
    public ComposeDisjointAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Multiplying the int stride by 32 gives the source row length in bits, since each source
        // pixel is a single bit.
        int srcStride = srcBuffer.getStorageStride()<<5;

        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // With no clip given, the whole drawable extent is used, so every pixel the source
            // covers is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Shifting both origins by the same amount keeps them aligned: srcY=-2, dstY=5 becomes
        // srcY=0, dstY=7.
        if( srcX < 0) { dstX -= srcX; srcX = 0; }
        if( srcY < 0) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // Adding toDestX or toDestY maps a source coordinate onto the destination; subtracting it
        // maps back when indexing the source bits.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // These four clamps intersect the box with the source rectangle in destination space;
            // an empty intersection leaves the start at or beyond the end, so no pixel is touched.
            if(dx1<srcX+toDestX) { dx1 = srcX+toDestX; }
            if(dy1<srcY+toDestY) { dy1 = srcY+toDestY; }
            if(dx2>srcX2+toDestX) { dx2 = srcX2+toDestX; }
            if(dy2>srcY2+toDestY) { dy2 = srcY2+toDestY; }

            for(int y=dy1; y<dy2; y++) {
                // Both indices advance by one per pixel along the row, because destination and
                // mask each store one int per pixel.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // The bit is read from the most significant end of its int: bit offset 40 is
                    // int 1, shifted right by 23.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // per-channel source (fa) and destination (fb) factors from the mask
                    int faDivR = mv&0xFF; int faDivG = (mv>>>8)&0xFF; int faDivB = (mv>>>16)&0xFF;
                    // 255*0 is 0, so any nonzero mask channel gives fa 255 after the next line,
                    // while a zero channel avoids dividing by zero through the MAX_VALUE branch
                    // and becomes 0.
                    int faR = ((faDivR==0)?Integer.MAX_VALUE : 255*0/faDivR);  int faG = ((faDivG==0)?Integer.MAX_VALUE : 255*0/faDivG);  int faB = ((faDivB==0)?Integer.MAX_VALUE : 255*0/faDivB);
                    faR = (faR>255 ? 0 : 255-faR); faG = (faG>255 ? 0 : 255-faG); faB = (faB>255 ? 0 : 255-faB);
                    // fbDiv is 255, so the red factor computes the same exact 255*(255-sv*m)/255
                    // as green and blue.
                    int fbDiv = 255;
                    // Each fb equals 255 minus the source bit times the mask channel, so the clamps
                    // below never change it.
                    int fbR = ((fbDiv*(255-sv*(mv&0xFF)))/255);  int fbG = ((255*(255-sv*((mv>>>8)&0xFF)))/255);  int fbB = ((255*(255-sv*((mv>>>16)&0xFF)))/255);
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // This is a rounded scale. A destination of 200 with mask 51 under a set source
                    // bit gives fb 204 and a result of 160.
                    int dr = (((dv&0xFF)*fbR + 0x7f)/255);
                    int dg = ((((dv>>>8)&0xFF)*fbG + 0x7f)/255);
                    int db = ((((dv>>>16)&0xFF)*fbB + 0x7f)/255);
                    // Blue returns to bits 16 to 23, green to 8 to 15 and red to the low byte, and
                    // the high byte is left zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|(dr);
                }
            }
        }

    }
}
