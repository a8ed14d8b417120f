package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes onto a 24-bit r8g8b8 destination with a per-channel b8g8r8 mask. Each destination
 * channel is scaled by the source bit times its mask channel: 0 clears it and 255 keeps it. The top
 * byte of every written pixel is zero.
 */
public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt with one pixel per int, and its rows are
        // stepped by the image width.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if we don't have a destination clip, assume the entire destination
        //drawable extent
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents()
            );
        }

        //Loop over every spanline and compose it
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
        // channel's source alpha is sv times its mask channel.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            //iterate over the spanline
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask sits at (dstX, dstY) on the destination, so every clip box must lie
                // inside it or the array index throws.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = sv * maskRawStorage[maskix];

                    //compute a value to multiply each channel by, then
                    //multiply each channel by it.. then combine them
                    //into our final result
                    //
                    //each channel is 255, we need to scale it down to alpha 
                    int fbR = (mv & 0x000000FF);
                    // The mask's low byte scales red and bits 16-23 scale blue; e.g. mv 0x00800000
                    // keeps about half of blue and zeroes red and green.
                    int fbG = ((mv >>> 8) & 0x000000FF);
                    int fbB = ((mv >>> 16) & 0x000000FF);
                    
                    //apply the factor to the actual channels of the pixel
                    //(add 127 for rounding errors)
                    
                    int dr = ((((dv >>> 16) & 0x000000FF) * fbR) + 127) / 255;
                    // Adding 127 rounds to nearest: red 200 with fbR 128 gives 25727 / 255 = 100,
                    // and 255 returns the channel unchanged.
                    int dg = ((((dv >>> 8) & 0x000000FF) * fbG) + 127) / 255;
                    int db = (((dv & 0x000000FF) * fbB) + 127) / 255;

                    //assemble the parts
                    
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                }
            }
        }
    }

}
