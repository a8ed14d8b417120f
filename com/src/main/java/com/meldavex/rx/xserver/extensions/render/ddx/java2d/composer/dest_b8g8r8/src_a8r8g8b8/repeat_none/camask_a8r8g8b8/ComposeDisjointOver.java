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
 * Optimized composer for the Disjoint Over operator
 *
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    /**
     * @param maskImage mask image whose bits are used for the fb (destination), this member will be used
     *                  as the raw storage located within the image
     */
    public ComposeDisjointOver (BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Adds the full source channel to the destination channel scaled by 255 minus the mask, then
     * clamps to 255. Mask 255 leaves just the source. Mask 0 gives source plus destination, capped
     * at 255.
     */
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // Both pictures need int[] raw storage, or the casts below fail.
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be int-backed with row stride equal to its width.
        int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, use the extents of the destination drawable
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // If these are negative, they need to be moved to zero
        // by adjusting the position on the target surface
        if (srcX < 0) {
            // Example: srcY -4 and dstY 0 become srcY 0 and dstY 4. The mask origin moves down
            // four rows too.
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

            // Left and top bounds reduce to dstX and dstY. Boxes emptied by clamping skip both
            // loops.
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

            int srcix, dstix, maskix;

            for ( int y=dy1; y<dy2; y++ ) {
                // Source indices subtract the offset; mask indices are anchored at (dstX, dstY).
                srcix = (y -toDestY) *srcStride +(dx1 -toDestX);
                dstix = y *dstStride +dx1;
                maskix = (y-dstY)*maskStride +(dx1 -dstX);

                for ( int x=dx1; x<dx2; x++ ) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The lower 3 bytes of the mask hold the red, green and blue
                    // component alpha values respectively

                    int fbDiv = 255;
                    int fbR = (255 * (255 - (( mv >>> 16) & 0xFF )) / 255);
                    int fbG = (255 * (255 - (( mv >>> 8) & 0xFF )) / 255);
                    int fbB = (255 * (255 - (( mv ) & 0xFF )) / 255);

                    // Now calculate the final alpha values
                    fbR = (fbR > 0xFF ? 0xFF : fbR);
                    // fb is exactly 255 - m, always within 0..255, so this never clamps.
                    fbG = (fbG > 0xFF ? 0xFF : fbG);
                    fbB = (fbB > 0xFF ? 0xFF : fbB);

                    // Extract values from the surface being painted
                    // Add 127 to adjust rounding
                    int dr = ( ( (255 * (( sv>>>16 ) & 0xFF )) + ((( dv ) & 0xFF ) * fbR) + 127) / 255);
                    // Clamp to prevent overflow
                    dr = dr > 0xFF ? 0xFF : dr;

                    // Red example: source 200, destination 100 and mask 128 give fb 127, so (51000
                    // + 12700 + 127) / 255 = 250. Mask 0 with both at 200 gives 400, which the
                    // clamp cuts to 255.
                    int dg = ( ( (255 * (( sv>>>8 ) & 0xFF )) + ((( dv>>>8 ) & 0xFF ) * fbG) + 127) / 255);
                    // Clamp to prevent overflow
                    dg = dg > 0xFF ? 0xFF : dg;

                    int db = ((255 * ((( sv ) & 0xFF ) ) + (( (( dv>>>16 ) & 0xFF ) * fbB)) + 127) / 255);
                    // Clamp to prevent overflow
                    db = db > 0xFF ? 0xFF : db;

                    // Compose the final value into the surface
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
