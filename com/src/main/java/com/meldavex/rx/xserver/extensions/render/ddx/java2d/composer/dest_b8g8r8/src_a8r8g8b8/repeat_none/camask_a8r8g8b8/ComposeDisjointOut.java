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
 * Optimized composer for the Disjoint Out operator
 *
 */
public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;

    /**
     * @param maskImage mask image whose bits are used for the fa (source), this member will be used
     *                  as the raw storage located within the image
     */
    public ComposeDisjointOut (BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Copies a source channel only where the matching mask channel is zero, and writes zero for
     * the others. Destination pixels are never read, so every pixel in the clamped area is
     * overwritten.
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

        // The mask must be backed by a DataBufferInt with row stride equal to its width.
        int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, use the extents of the destination drawable
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // If these are negative, they need to be moved to zero
        // by adjusting the position on the target surface
        if (srcX < 0) {
            // Example: srcX -3 and dstX 10 become srcX 0 and dstX 13. The mask origin shifts by
            // the same three columns.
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

            // Left and top bounds reduce to dstX and dstY. Right and bottom bounds add the source
            // size plus its surface translation. Empty boxes skip the loops.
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
                // Subtracting the offset maps a destination coordinate back into the source. The
                // mask instead is anchored at (dstX, dstY).
                srcix = (y -toDestY) *srcStride +(dx1 -toDestX);
                dstix = y *dstStride +dx1;
                maskix = (y-dstY)*maskStride +(dx1 -dstX);

                for ( int x=dx1; x<dx2; x++ ) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // The lower 3 bytes of the mask hold the red, green and blue
                    // component alpha values respectively

                    int faR = (( mv >>> 16) & 0xFF );
                    int faG = (( mv >>> 8) & 0xFF );
                    int faB = (( mv ) & 0xFF );

                    // Now calculate the final source alpha values; the destination
                    // has no alpha, so the numerator is 0
                    faR = ( (faR == 0 ? Integer.MAX_VALUE : (0 / faR)) );
                    // Integer.MAX_VALUE marks a zero mask component and becomes 0xFF in the clamp.
                    // Any non-zero component gives 0.
                    faG = ( (faG == 0 ? Integer.MAX_VALUE : (0 / faG)) );
                    faB = ( (faB == 0 ? Integer.MAX_VALUE : (0 / faB)) );

                    // Clamp to prevent overflow
                    faR = (faR > 0xFF ? 0xFF : faR);
                    faG = (faG > 0xFF ? 0xFF : faG);
                    faB = (faB > 0xFF ? 0xFF : faB);

                    // Extract values from the source being painted
                    // Add 127 to adjust rounding
                    int sr = ( ( (( sv>>>16 ) & 0xFF ) * faR) + 127) / 255;
                    // Example: mask red 0 with source red 180 gives (180 * 255 + 127) / 255 = 180.
                    // Any non-zero mask red gives 127 / 255 = 0.
                    int sg = ( ( (( sv>>>8 ) & 0xFF ) * faG) + 127) / 255;
                    // Source red moves to the low byte and source blue to bits 16..23 to match the
                    // destination layout. Source alpha is dropped and the top byte is written as
                    // zero.
                    int sb = ( ( (( sv ) & 0xFF ) * faB) + 127) / 255;

                    // Compose the final value into the surface
                    dstRawStorage[dstix] = (sb << 16 | sg << 8 | sr);

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
