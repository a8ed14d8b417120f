/*
 * Scales an r8g8b8 destination surface in place by the per-channel mask where a one-bit source bit
 * is set, and zeroes it where the bit is clear. compose finds the destination buffer, the mask
 * pixels and a clip, then moves a negative source origin onto the destination origin. It then
 * clamps each clip box to the source rectangle and walks it row by row. The destination is indexed
 * by its stride, the mask from the destination origin, and the source by bit index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Each destination channel is scaled by the source bit times the matching mask channel, not by its
 * inverse.
 */
public class ComposeAtopReverse implements IComposer {
    
    /**
     * Holds one int per pixel, with rows as long as the image width; its red, green and blue bytes
     * are the per-channel factors.
     */
    private final BufferedImage maskImage;
    
    public ComposeAtopReverse(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs an int-per-pixel destination; dstStride counts ints per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        //Mask part
        int[] maskRawStorage = ((DataBufferInt) 
                maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With a null clip, the drawable's full extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps source and destination paired: srcY -2 with dstY 5 becomes srcY 0 with dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // These are the exclusive right and bottom source edges, shifted by the translation
        // reported for the source picture.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX and toDestY maps source coordinates to destination ones.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamps the box to the source rectangle mapped into destination space; if it becomes
            // empty, nothing is written.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y ++) {

                int dstix = (y * dstStride + dx1);
                // Mask pixel (0,0) lines up with (dstX, dstY).
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {

                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // Reads bit srcix counting from the most significant bit: srcix 37 is int 1,
                    // shifted right by 26.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    // The factor is the mask channel itself, or 0 when the source bit is clear,
                    // which makes the channel 0.
                    int fbR = mv >>> 16 & 0xff;
                    int fbG = (mv >>> 8) & 0xff;
                    int fbB = (mv) & 0xff;

                    // Rounds to the nearest value: green 100 with factor 128 gives 12927 / 255 =
                    // 50.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 255;
                    int db = (((dv) & 0xff) * fbB + 0x7f) / 255;
                    
                    // The packed result always has a zero top byte.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
