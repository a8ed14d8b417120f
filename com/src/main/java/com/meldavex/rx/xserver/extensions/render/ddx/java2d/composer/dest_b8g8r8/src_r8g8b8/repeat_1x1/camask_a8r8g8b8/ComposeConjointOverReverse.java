/*
 * Adds the single source pixel, scaled per channel by a factor taken from the mask, to the full
 * destination value, and clamps each channel sum to 255. The clip boxes are walked row by row, and
 * a destination index and a mask index advance in step. The mask is addressed relative to the
 * destination origin (dstX, dstY). Each destination pixel is read before it is rewritten in its
 * own B,G,R order.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

    /**
     * The component-alpha mask, read as packed ints, so it must be backed by a DataBufferInt.
     * getData copies it on every call.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The source is a 1x1 repeat, so only its first pixel is used.
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        // Mask is in [A,R,G,B] order, dest is in [A,B,G,R] order
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable, built from its extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For each box in the clip
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask row and column come from subtracting the destination origin, so the
                // mask must span every clipped pixel.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int dv = dstRawStorage[dstix];

                    // Get mask vector RGB in [A,R,G,B] format
                    int mv = maskRawStorage[maskix];

                    // Extract per-component mask values
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    // Source factor per component; a zero mask component yields a factor of 0
                    int faR = faDivR == 0 ? 0x7fffffff : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : (255 * 255) / faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // The destination term is weighted by 255, so a zero source factor leaves the
                    // channel as it was: red 100 gives (0 + 25500 + 127) / 255 = 100.
                    int dr = (((sv >>> 16) & 0xFF) * faR + 255*(dv & 0xFF) + 127) / 255;
                    // Capping at 255 keeps the channel within its byte, so it cannot spill into
                    // green when the result is packed.
                    if (dr > 255) dr = 255;

                    int dg = (((sv >>> 8) & 0xFF) * faG + 255*((dv >>> 8) & 0xFF) + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = (((sv) & 0xFF) * faB + 255*((dv >>> 16) & 0xFF) + 127) / 255;
                    if (db > 255) db = 255;

                    // Blue goes to bits 16 to 23 and red to the low byte, and the top byte is
                    // written as 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }


}
