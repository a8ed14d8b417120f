/*
 * Multiplies each channel of every destination pixel inside the trimmed clip by the source bit
 * times the mask channel over 255, rounded, and writes it back. The clip is intersected box by box
 * with the source rectangle placed at the destination offset, after a negative source origin has
 * been absorbed into the destination start. Where the source bit is clear, the pixel's three low
 * bytes become zero; where it is set, each channel scales with its mask byte. The mask is
 * addressed from (dstX, dstY), and the source from the mapped source coordinates.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Scales a b8g8r8 destination per channel by the source bit times the mask value. Only the source
 * bits are read, and the source size limits the area.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Per-channel mask, read as one int per pixel with rows as long as the image width.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source bit row length is the ints per row times 32; for example, 4 ints give 128 bits.
        int srcStride = srcBuffer.getStorageStride()<<5;
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A missing clip falls back to a region covering the destination drawable's extents.
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        // A negative srcY is absorbed the same way: srcY -4 with dstY 0 becomes srcY 0 with dstY
        // 4.
        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        // toDestX and toDestY map source coordinates to destination ones, and the inner loop
        // subtracts them again to find the source pixel.
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping keeps dx1 to dx2 and dy1 to dy2 inside the source rectangle moved by
            // toDestX and toDestY, so only pixels with a source position inside the source bounds
            // are visited.
            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // dstix starts at the box's first column on row y and advances with x.
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    // fa
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // For srcix 33, this reads int 1 shifted right by 30.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    int faDivR = (mv>>>16)    &0xff;
                    int faDivG = (mv>>> 8)    &0xff;
                    int faDivB = (mv    )     &0xff;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

                    faR=(faR>255)?0:255-faR;
                    faG=(faG>255)?0:255-faG;
                    faB=(faB>255)?0:255-faB;

                    // fb
                    final int fbDiv = 255;
                    // 255*sv*m is a multiple of 255, so the division gives sv*m exactly: a set bit
                    // with mask 200 gives 200, and a clear bit gives 0.
                    int fbR = (255*sv*((mv>>>16)    &0xff))/fbDiv;
                    int fbG = (255*sv*((mv>>> 8)    &0xff))/fbDiv;
                    int fbB = (255*sv*((mv    )     &0xff))/fbDiv;

                    if (fbR > 255) {
                        fbR = 255;
                    }

                    if (fbG > 255) {
                        fbG = 255;
                    }

                    if (fbB > 255) {
                        fbB = 255;
                    }


                    // The result is dest*sv*mask/255 rounded, sv being the source bit. Under a set
                    // bit, mask 64 on 200 gives 50, mask 0 gives 0, and mask 255 leaves the channel
                    // unchanged; a clear bit gives 0.
                    int dr = (((dv) & 0xff) * fbR+127)/255;
                    int dg = (((dv>>>8) & 0xff) * fbG+127)/255;
                    int db = (((dv>>>16) & 0xff) * fbB+127)/255;

                    // Bits 24 to 31 of the stored pixel are zero, whatever they held before.
                    dstRawStorage[dstix]=db<<16 | dg<<8 | dr;
                }
            }
        }
    }
}
