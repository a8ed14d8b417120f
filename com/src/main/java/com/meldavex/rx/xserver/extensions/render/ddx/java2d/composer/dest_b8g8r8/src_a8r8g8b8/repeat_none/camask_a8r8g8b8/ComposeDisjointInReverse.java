package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Optimized composer for the Disjoint In Reverse operator
 *
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Read afresh on every compose call. It must be backed by a DataBufferInt, and its row stride
     * must equal its width.
     */
    private final BufferedImage maskImage;

    /**
     * @param maskImage mask image whose bits are used for the fb (destination), this member will be used
     *                  as the raw storage located within the image
     */
    public ComposeDisjointInReverse (BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Multiplies each destination channel by the matching mask channel and never reads the source
     * pixels. The source only limits the area by its size and translation. Destination pixels
     * outside the clip, or outside the mapped source rectangle, keep their values.
     */
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast fails unless the mask is int-backed. Rows are stepped by the image width, so
        // any padding in the scanline would shift every row after the first.
        int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, use the extents of the destination drawable
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // If these are negative, they need to be moved to zero
        // by adjusting the position on the target surface
        if (srcX < 0) {
            // Example: srcX -3 and dstX 10 become srcX 0 and dstX 13, so drawing starts three
            // columns further right. The mask origin moves with it.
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

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for ( Box box : dstClipOnSurface ) {
            // Clamp the clip box to the source area mapped onto the target surface
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX always equals dstX. Boxes therefore never start left of or above the
            // adjusted destination origin. A box left empty by clamping skips both loops.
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

            int dstix, maskix;

            for ( int y=dy1; y<dy2; y++ ) {
                dstix = y *dstStride +dx1;
                // The mask is anchored at (dstX, dstY) on the destination, not at the source
                // origin.
                maskix = (y-dstY)*maskStride +(dx1 -dstX);

                for ( int x=dx1; x<dx2; x++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The lower 3 bytes of the mask hold the red, green and blue
                    // component alpha values respectively
                    //
                    // For this rendering mode only the destination term is calculated,
                    // the source is not used
                    //

                    int fbDiv = 255;
                    int fbR = (255 * (255 - (( mv >>> 16) & 0xFF )) / 255);
                    int fbG = (255 * (255 - (( mv >>> 8) & 0xFF )) / 255);
                    int fbB = (255 * (255 - (( mv ) & 0xFF )) / 255);

                    // Now calculate the final alpha values
                    fbR = ((fbR > 0xFF) ? 0 : 0xFF - fbR);
                    // fb above is exactly 255 minus the mask value, always within 0..255. So this
                    // branch never clamps, and it turns fb back into the mask value itself.
                    fbG = ((fbG > 0xFF) ? 0 : 0xFF - fbG);
                    fbB = ((fbB > 0xFF) ? 0 : 0xFF - fbB);

                    // Extract values from the surface being painted
                    // Add 127 to adjust rounding
                    int dr = (( (( dv ) & 0xFF ) * fbR) + 127) / 255;
                    // Example: mask 128 on channel 200 gives (25600 + 127) / 255 = 100, and mask
                    // 255 keeps 200. Red stays in the low byte and blue in bits 16..23, and the
                    // top byte is written as zero.
                    int dg = (( (( dv>>>8 ) & 0xFF ) * fbG) + 127) / 255;
                    int db = (( (( dv>>>16 ) & 0xFF ) * fbB) + 127) / 255;

                    // Compose the final value into the surface
                    // No clamping needed as each term stays within 0..255
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
