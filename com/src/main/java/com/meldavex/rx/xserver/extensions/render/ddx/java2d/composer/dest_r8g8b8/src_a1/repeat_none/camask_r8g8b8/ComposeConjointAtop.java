/*
 * Scales each channel of an r8g8b8 destination surface in place by 255 minus the product of a
 * one-bit source and a per-channel mask. compose finds the destination buffer, the mask pixels and
 * a clip, then shifts a negative source origin onto the destination. It then clamps every clip box
 * to the source rectangle and visits it row by row. The destination is indexed by its stride, the
 * mask from the destination origin, and the source bit by bit.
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
 * Each destination channel is scaled by 255 minus the source bit times the matching mask channel.
 */
public class ComposeConjointAtop implements IComposer {
    
    /**
     * Holds one int per pixel, with width ints per row; its low three bytes feed the red, green
     * and blue factors.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointAtop(BufferedImage maskImage) {
        super();
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must store one int per pixel, since its storage is cast to int[];
        // dstStride is ints per row.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        //Mask part
        int[] maskRawStorage = ((DataBufferInt) 
                maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip falls back to the drawable's extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        

        // Moves a negative source origin to 0 and shifts the destination by the same amount: srcX
        // -4 with dstX 0 becomes srcX 0 with dstX 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // These are the exclusive source edges, shifted by the translation given for the source
        // picture.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adds to source coordinates to reach destination coordinates.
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

            // Clips the box to where the source lands on the destination; an inverted box yields
            // no iterations.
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
                // The mask is indexed from the destination origin, not the surface origin.
                int maskix = ((y - dstY) * (maskStride) + (dx1 - dstX));

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {

                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // srcix >> 5 selects the int and 31 - (srcix & 31) the bit, counting from the
                    // top: srcix 40 reads int 1, shifted right by 23.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;


                    int fbDiv = 255;
                    // With fbDiv at 255, the product divides back to the mask channel: 64 gives
                    // 64.
                    int fbR = fbDiv * ((mv >>> 16) & 0xff) / 255;
                    int fbG = fbDiv * ((mv >>> 8) & 0xff) / 255;
                    int fbB = fbDiv * ((mv) & 0xff) / 255;
                    // The factor becomes 255 minus the mask channel, so 64 gives 191, and a clear
                    // source bit gives 255.
                    fbR = fbR > fbDiv ? 0 : (255 - fbR);
                    fbG = fbG > fbDiv ? 0 : (255 - fbG);
                    fbB = fbB > fbDiv ? 0 : (255 - fbB);

                    // Adding 0x7f rounds to the nearest value; with factor 255 a channel comes
                    // back unchanged, since v * 255 + 127 divided by 255 is v.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 255;
                    int db = (((dv) & 0xff) * fbB + 0x7f) / 255;
                    
                    // The top byte is written as zero.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
