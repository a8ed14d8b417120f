/*
 * Scales each 8-bit alpha byte of a destination surface by a 1-bit source, so a pixel survives
 * where its source bit is set and becomes zero where the bit is clear. compose pulls the
 * destination byte array and the source int array from the two pictures' surface buffers and lines
 * the source and destination up by the given offsets. It trims each box of the destination clip to
 * the source extent mapped into destination space, then walks each trimmed box row by row. The
 * mask image given at construction is read at the matching position for every pixel.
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

public class ComposeInReverse implements IComposer{
    /**
     * compose casts this image's raster data buffer to DataBufferInt, so the image must be backed
     * by ints.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    /**
     * Works in destination surface coordinates: clip boxes, dstX and dstY all lie on the
     * destination surface, and each written byte sits at y * dstStride + x.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per destination pixel, in rows of dstStride elements.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // Source rows hold packed 1-bit pixels in ints; the storage stride counts ints per row, so
        // shifting it by 5 gives bits per row.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride()<<5; // in bits: srcix counts single pixels

        /* WARN: Possible IOOBE exceptions here (for example if mask-image is smaller than src-image) */
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            /* Without a clip, compose over the whole destination drawable. */
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves both origins by the same amount so they stay paired, e.g.
        // srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the exclusive right and bottom source edges: the drawable size plus the
        // surface translation from PictureComposeJ2D.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This is the offset from a source coordinate to the destination coordinate it lands on,
        // e.g. srcX 2 and dstX 10 give 8, so source column 5 lands on column 13.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box so it starts no earlier than the destination origin, since srcX +
            // toDestX equals dstX.
            if(dx1 < srcX + toDestX){
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY){
                dy1 = srcY + toDestY;
            }
            // Trims the far edges to the source extent; with srcX2 16 and toDestX 8, no column
            // past 23 is written. A box that ends up empty skips its loops.
            if(dx2 > srcX2 + toDestX){
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY){
                dy2 = srcY2 + toDestY;
            }

            for(int y=dy1; y<dy2; y++){
                // This is the bit index of the row's first source pixel, e.g. source row 2, column
                // 5 with srcStride 32 gives 69. It is recomputed for each row, so row padding is
                // skipped.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                // The mask is aligned to the adjusted destination origin, not to the source.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for(int x=dx1; x<dx2; x++){
                    // Word srcix >> 5 holds the pixel, and bit 31 - (srcix & 31) puts the row's
                    // first pixel in the most significant bit; index 69 reads word 2, bit 26.
                    int srcValue = (srcRawStorage[srcix >> 5] >>> (31-(srcix & 0x1F))) & 0x01;
                    // Java bytes are signed, so the formula masks this value with 0xFF to get 0 to
                    // 255.
                    byte dstValue = dstRawStorage[dstix];

                    int maskValue = maskRawStorage[maskix];

                    /* InReverse: dstA = dA * F^dstA, with F^dstA = sA */
                    int dstFactor = srcValue * 255;
                    // Adding 127 before dividing by 255 rounds to nearest; a set bit gives the
                    // value back unchanged, e.g. 200 gives (51000 + 127) / 255 = 200, a clear bit 0.
                    int result = (dstValue&0xFF) * dstFactor + 127;
                    result /= 255;

                    /* Saturation does not apply */

                    /* Store Results: */
                    dstRawStorage[dstix] = (byte) result;

                    // All three indices step one pixel together along the row.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
