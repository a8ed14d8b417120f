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
 * Composes onto a 24-bit r8g8b8 destination with a per-channel b8g8r8 mask. The written channels
 * equal those of ComposeAtopReverse: each is scaled by the source bit times its mask channel, and
 * the top byte is zero.
 */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // The mask sits at (dstX, dstY) on the destination; e.g. dstX 10, dx1 12, y dstY+3
                // reads mask row 3, column 2. A box outside the mask makes the index throw.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = sv * maskRawStorage[maskix];
                    
                    //perform both discount (unit) div computations then
                    //clamp the results to 1.0 (255)
                    
                    int faDivR = (mv & 0x000000FF);
                    int faDivG = ((mv >>> 8) & 0x000000FF);
                    int faDivB = ((mv >>> 16) & 0x000000FF);
                    
                    //no div by 0
                    
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255*255) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255*255) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255*255) / faDivB;
                    
                    //it turns out to ROUND the ffactor clamps to 0, not
                    //to 255
                    
                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;
                    
                    //tweek the channels down by the factor
                    
                    final int unitFactor = 255;
                    
                    // With unitFactor 255, multiplying and then dividing by 255 returns the mask
                    // channel itself, 0..255. The mask's low byte pairs with red and bits 16-23
                    // with blue.
                    int fbR = ((mv & 0x000000FF) * unitFactor) / 255;
                    int fbG = (((mv >>> 8) & 0x000000FF) * unitFactor) / 255;
                    int fbB = (((mv >>> 16) & 0x000000FF) * unitFactor) / 255;
                    
                    //clamp it
                    
                    if (fbR > 255) fbR = 255;
                    // Values are already within 0..255 here, so the factor stays equal to the mask
                    // channel; e.g. mask green 0x80 gives 128.
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    
                    //apply the factor to the actual channels of the pixel
                    //(add 127 for rounding errors)
                    
                    int dr = ((((dv >>> 16) & 0x000000FF) * fbR) + 127) / 255;
                    // Adding 127 rounds to nearest; e.g. green 200 with fbG 128 gives 25727 / 255
                    // = 100, while 255 keeps the channel unchanged.
                    int dg = ((((dv >>> 8) & 0x000000FF) * fbG) + 127) / 255;
                    int db = (((dv & 0x000000FF) * fbB) + 127) / 255;

                    //assemble the parts
                    
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);
                    
                }
            }
        }
    }

}
