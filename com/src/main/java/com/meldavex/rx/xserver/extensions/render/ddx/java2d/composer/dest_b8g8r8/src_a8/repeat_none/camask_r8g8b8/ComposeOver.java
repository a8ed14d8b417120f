/*
 * Applies a per-channel mask and an 8-bit alpha source to a destination of packed ints with red in
 * the low byte, with no source repeat. After aligning negative source offsets and clipping each
 * destination box to the source extent, it computes one factor per channel, 255 minus rounded
 * source alpha times mask. It then multiplies the matching destination channel by that factor over
 * 255. Source and mask are only read, and the destination is overwritten in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeOver implements IComposer {
    /**
     * Mask supplying per-channel coverage; its width doubles as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must be int-backed, so the cast assumes one packed pixel per int,
        // dstStride per row.
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask buffer is cast to DataBufferInt, so the mask image needs an int-backed raster.
        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // The source holds one alpha byte per pixel, and its stride can differ from the
        // destination's.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A null clip means the full destination drawable extent.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Shifting both origins together keeps them aligned: srcY=-2, dstY=5 becomes srcY=0,
        // dstY=7.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The translation moves the source size into surface coordinates to give exclusive far
        // edges.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDest is the source-to-destination offset used for clipping and for reading source
        // pixels.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            // Clamping to the source rectangle in destination space keeps source reads in bounds.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to dstX, dstY, after any shift from a negative
                // source origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // With Sa=0 every factor is 255, which leaves the destination unchanged. With
                    // Sa=128 and M=255 the factor is 255-128 = 127.
                    int fbR = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int fbG = 255 - ((sa * ((mv >>>  8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * ((mv)        & 0xFF) + 127) / 255);

                    // Adding 127 before dividing by 255 rounds to nearest. Destination 255 with
                    // mask 0 stays 255, and mask 255 under an opaque source gives 0.
                    int dr = ((dv & 0xFF) * fbR +  127)/255;
                    int dg = ((dv >>> 8 & 0xFF)   * fbG +  127)/255;
                    int db = ((dv >>> 16 & 0xFF)   * fbB +  127)/255;

                    // Blue returns to bits 16-23 and red to the low byte; the top byte is written
                    // as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }

    }
}
