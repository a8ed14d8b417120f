/*
 * Darkens an r8g8b8 destination surface in place, channel by channel, wherever a one-bit source
 * and a per-channel mask overlap it. compose first finds the destination buffer, the mask pixels
 * and a clip, then moves a negative source origin onto the destination origin. It then clamps each
 * clip box to the source rectangle and walks that box row by row. The destination is indexed by
 * its storage stride, the mask from the destination origin, and the source by bit index.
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
 * Each destination channel is scaled by 255 minus the source bit times the matching channel of the
 * per-channel mask, and the result is written back in place.
 */
public class ComposeAtop implements IComposer {
    /**
     * Holds one packed int per pixel, with rows as long as the image width; only the low 24 bits
     * are used, as red, green and blue factors.
     */
    private final BufferedImage maskImage;
    
    public ComposeAtop(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The raw storage is cast to int[], so the destination must hold one packed int per pixel;
        // dstStride is counted in ints per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        //Mask part
        int[] maskRawStorage = ((DataBufferInt) 
                maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin is set to 0 and the destination origin is pushed by the same
        // amount, so the pixel pairing holds: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x; 
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX turns a source coordinate into a destination one; srcX + toDestX equals
        // dstX.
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
            
            // Clamps the box to the source rectangle in destination coordinates: with dstX 13,
            // srcX 0 and srcX2 20, x stays in [13, 33). A box left empty runs no iterations.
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
                
                int dstix = (y * (dstStride) + dx1);
                // The mask is addressed from the destination origin, so mask pixel (0,0) lies
                // under (dstX, dstY).
                int maskix = ((y - dstY) * (maskStride) + (dx1 - dstX));

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {

                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // srcix >> 5 picks the int, and bit 31 - (srcix & 31) counts from the top:
                    // srcix 37 reads int 1, shifted right by 26.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    // A mask channel of 64 gives a factor of 191; a clear source bit gives 255.
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    int fbG = 255 - ((mv >>> 8) & 0xff);
                    int fbB = 255 - ((mv) & 0xff);

                    // Adding 0x7f rounds to the nearest value: red 200 with factor 191 gives 38327
                    // / 255 = 150.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 255;
                    int db = (((dv) & 0xff) * fbB + 0x7f) / 255;
                    
                    // The top byte of the written pixel is always zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
