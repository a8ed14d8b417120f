/*
 * Clears each 8-bit alpha byte of a destination surface where a 1-bit source pixel is set, and
 * leaves it unchanged where the bit is clear, over the destination clip. compose fetches the
 * destination byte array and the packed source int array from the pictures' surface buffers and
 * pairs the two origins. It clamps each clip box to the source extent in destination space and
 * updates the bytes in place, row by row. A mask image supplied at construction is indexed
 * alongside each pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeOutReverse implements IComposer{
    /**
     * This image is read through a cast of its raster's data buffer to DataBufferInt, so it must
     * be backed by ints; its width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        // This is the number of elements per destination row; the pixel at (x, y) is at y *
        // dstStride + x.
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride()<<5; // in bits: srcix counts single pixels

        /* WARN: Possible IOOBE exceptions here (for example if mask-image is smaller than src-image) */
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            /* Without a clip, compose over the whole destination drawable. */
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        // The same pairing applies to rows: srcY -4 with dstY 0 becomes srcY 0 with dstY 4, so
        // source row 0 still lands on destination row 4.
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // The translation widens the source extent used for clamping; only the far edges use it.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestY shifts source rows onto destination rows; inside the loop, y - toDestY recovers
        // the source row.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1 < srcX + toDestX){
                dx1 = srcX + toDestX;
            }
            // Rows above dstY are dropped; together with the column trim, this keeps srcix from
            // going negative.
            if(dy1 < srcY + toDestY){
                dy1 = srcY + toDestY;
            }
            // Far edges are clamped to the source; a box lying wholly outside ends with dx1 >= dx2
            // or dy1 >= dy2 and writes nothing.
            if(dx2 > srcX2 + toDestX){
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY){
                dy2 = srcY2 + toDestY;
            }

            for(int y=dy1; y<dy2; y++){
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                // Mask offsets use dstX and dstY after the negative-origin adjustment, so mask
                // pixel (0, 0) sits at the adjusted destination origin.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x=dx1; x<dx2; x++){
                    // srcValue is 0 or 1: the word is srcix >> 5, and the bit, counted from the
                    // most significant end, is srcix & 31.
                    int srcValue = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1F))) & 0x01;
                    // The byte is held signed; the formula masks it to 0 to 255.
                    byte dstValue = dstRawStorage[dstix];

                    int maskValue = maskRawStorage[maskix];

                    /* OutReverse: dstA = dA * (255 - srcA) */
                    int dstFactor = 255 - srcValue * 255;
                    // A set bit gives a factor of zero and 127 / 255 = 0; a clear bit keeps the
                    // value, e.g. 200 gives (51000 + 127) / 255 = 200.
                    int result = (dstValue&0xFF) * dstFactor + 127;
                    // Integer division truncates, and the 127 added before it turns this into
                    // rounding to the nearest value.
                    result /= 255;

                    /* Saturation does not apply */

                    /* Store Results: */
                    dstRawStorage[dstix] = (byte) result;

                    // Each index advances one pixel; the bit index crosses into the next source
                    // int without any special case.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
