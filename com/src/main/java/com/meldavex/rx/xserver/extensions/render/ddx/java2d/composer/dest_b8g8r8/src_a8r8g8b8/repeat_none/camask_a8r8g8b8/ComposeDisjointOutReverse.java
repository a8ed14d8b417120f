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
 * Optimized composer for the Disjoint Out Reverse operator
 *
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    /**
     * @param maskImage mask image where we will use its raw storage for the destination term
     */
    public ComposeDisjointOutReverse (BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Multiplies each destination channel by 255 minus the matching mask channel. Source pixels
     * are never read; the source only bounds the area by its size and translation.
     */
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast needs an int-backed mask, and rows are stepped by its width, so the stride must
        // equal the width.
        int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, use the extents of the destination drawable
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // If these are negative, they need to be moved to zero
        // by adjusting the position on the target surface
        if (srcX < 0) {
            // Example: srcX -2 and dstY unchanged with dstX 5 become srcX 0 and dstX 7. The mask
            // origin moves along.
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

            // Left and top bounds reduce to dstX and dstY. A box that ends up empty skips both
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

            int dstix, maskix;

            for ( int y=dy1; y<dy2; y++ ) {
                dstix = y *dstStride +dx1;
                // The mask is anchored at (dstX, dstY) on the destination.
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

                    // Clamp to prevent overflow
                    fbR = (fbR > 0xFF ? 0xFF : fbR);
                    // 255 * (255 - m) / 255 is exactly 255 - m, so fb is always 0..255 and these
                    // clamps never change it.
                    fbG = (fbG > 0xFF ? 0xFF : fbG);
                    fbB = (fbB > 0xFF ? 0xFF : fbB);

                    // Extract values from the surface being painted
                    // Add 127 to adjust rounding
                    int dr = (( (( dv ) & 0xFF ) * fbR) + 127) / 255;
                    // Example: mask 0 keeps the channel, and mask 255 clears it. Mask 128 on 200
                    // gives (200 * 127 + 127) / 255 = 100.
                    int dg = (( (( dv>>>8 ) & 0xFF ) * fbG) + 127) / 255;
                    int db = (( (( dv>>>16 ) & 0xFF ) * fbB) + 127) / 255;

                    // Compose the final value into the surface
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
