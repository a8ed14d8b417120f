/*
 * Composes a 1-bit source into an 8-bit alpha destination in place, over every box of the
 * destination clip. With no clip, the whole destination drawable is used. Negative source offsets
 * are folded into the destination offset, and each box is then narrowed to the area that the
 * source covers. Each pixel reads one source bit and blends it with the destination alpha through
 * two factors. The result is rounded, clamped and written back as one byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * Mask given at construction; its pixel array is fetched on each compose call, and its width
     * serves as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        
        IDDXDrawable iDrawableDst = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable iDrawableSrc = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfBufferDst = iDrawableDst.getBuffer();
        // The destination stores one alpha byte per pixel, so its stride counts bytes and pixels
        // alike.
        byte[] dstARGB = (byte[]) surfBufferDst.getRawStorage();
        final int dstSIDuint = surfBufferDst.getStorageStride();

        ISurfaceBuffer surfBufferSrc = iDrawableSrc.getBuffer();
        int[] srcARGB = (int[]) surfBufferSrc.getRawStorage();
        // Source pixels are packed 32 to an int, so shifting the word stride left by 5 gives bits
        // per row; a stride of 2 words gives 64, and sourceIdx below is a bit index.
        final int srcSIDuint = surfBufferSrc.getStorageStride() << 5;

        int[] maskARGB = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskSID = maskImage.getWidth();
        
        if (dstClipOnSurface == null) {
            // Without a clip, every pixel of the drawable extent is a candidate.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        // Moving a negative source origin to 0 and shifting the destination by the same amount
        // keeps the pairing: srcX -3 with dstX 10 becomes 0 and 13, and deltaX stays 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Intersect with real available data.

        Point srcTrans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcUpX = srcPicture.getDrawable().getWidth() + srcTrans.x;
        int srcUpY = srcPicture.getDrawable().getHeight() + srcTrans.y;

        /**
         * The min/max area will be the intersection of origin region and destination clip region
         */
        final int deltaX = dstX - srcX;
        final int deltaY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int x1 = box.getX1(), y1 = box.getY1(), x2 = box.getX2(), y2 = box.getY2();

            // srcX + deltaX equals dstX, so the box is clamped to the destination rectangle the
            // source can cover; a box left with x1 >= x2 or y1 >= y2 runs no iterations.
            if (x1 < srcX + deltaX) {
                x1 = srcX + deltaX;
            }
            if (y1 < srcY + deltaY) {
                y1 = srcY + deltaY;
            }
            if (x2 > srcUpX + deltaX) {
                x2 = srcUpX + deltaX;
            }
            if (y2 > srcUpY + deltaY) {
                y2 = srcUpY + deltaY;
            }

            for (int iy = y1; iy < y2; iy++) {
                // deltaY and deltaX map the destination row and column back to the source, and the
                // mask is addressed from the adjusted dstX, dstY origin; all three indices then
                // advance by one per pixel.
                int sourceIdx = ((iy - deltaY) * srcSIDuint) + (x1 - deltaX);
                int destIdx = (iy * dstSIDuint) + x1;
                int maskIdx = ((iy - dstY) * maskSID) + (x1 - dstX);
                for (int ix = x1; ix < x2; ix++) {

                    // 1-bit source: pick the bit for this pixel, MSB first
                    int sv  = srcARGB[sourceIdx >> 5] >>> (31-(sourceIdx & 31)) & 1;
                    // Array bytes are signed, so dv is sign-extended and every later use masks it
                    // with 0xFF.
                    int dv  = dstARGB[ destIdx ];
                    int maskv = maskARGB[ maskIdx ];

                    int faDivA = 255;

                    // 255 times the alpha divided by 255 is the alpha itself, so the guard below
                    // is not reached and faA is 255 minus the alpha; alpha 100 gives 155.
                    int faA = (255 * ( 0xFF & dv )) / faDivA; 
                    faA = (faA > 255 ) ? 0 : ( 255 - faA );

                    int fbDiv = 0xFF & dv;
                    // Zero alpha is guarded against division by zero. With a set bit every alpha from 1 to 255
                    // gives at least 255, so fbA ends at 255; a clear bit gives fbA 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE  : (255 * sv * 255) / fbDiv;
                    fbA = (fbA > 255) ? 255 : fbA;

                    // Adding 0x7F rounds to nearest: sv 1 with dv 100 gives (39525 + 25500 + 127)
                    // / 255 = 255, and sv 0 gives 0.
                    int da = (sv * 255 * faA + (0xFF & dv) * fbA + 0x7F) / 0xFF;
                    da = ( da > 255 ? 255 : da);
                    // The narrowing cast keeps the low 8 bits, so 255 sits in the array as -1.
                    dstARGB[destIdx] =  (byte) ( da );

                    sourceIdx++;
                    maskIdx++;
                    destIdx++;
                }
            }
        }


    }

}
