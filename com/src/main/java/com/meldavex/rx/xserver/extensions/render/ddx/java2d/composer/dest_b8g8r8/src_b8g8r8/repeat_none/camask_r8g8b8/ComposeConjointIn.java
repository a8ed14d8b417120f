/*
 * For each pixel of the destination clip that the source rectangle covers, writes the source color
 * scaled per channel by the matching channel of a component-alpha r8g8b8 mask, replacing the
 * destination pixel outright. The constructor fixes the mask image. compose takes the raw int
 * arrays of source, destination and mask and uses the destination drawable's extents when no clip
 * is given. It then moves any negative source origin onto the destination and clips each region
 * box to the source rectangle mapped into destination space. Source and destination keep red in
 * the low byte and blue in bits 16 to 23, while the mask keeps red in bits 16 to 23, so mask red
 * weights the source's low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointIn implements IComposer {

    /**
     * Mask read per pixel as packed ints; its width serves as the row stride, and it is indexed
     * relative to the adjusted dstX and dstY rather than the surface origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole extents of the destination drawable become the single area to
        // walk.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Determine src and dest offsets
        if (srcX < 0) {
            // Shifting the destination by the same amount keeps source and destination aligned:
            // srcX = -3 with dstX = 10 becomes srcX = 0, dstX = 13.
            dstX -= srcX; // make dstX positive
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; // make dstY positive
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Right and bottom source limits, in source coordinates, are the drawable size plus the
        // surface translation of the source picture.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX or toDestY maps a source coordinate into the destination; subtracting
        // maps it back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // Walk through the areas of intersection

        for (Box box : dstClipOnSurface) {
            // Each box is narrowed to the source rectangle in destination space; if that leaves
            // dx1 >= dx2 or dy1 >= dy2, the loops below run zero times.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Extreme case
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Start indices are recomputed per row because each buffer has its own stride;
                // within a row all three advance by one per pixel.
                int srcix = (((y - toDestY) * srcStride) + (dx1 - toDestX));
                int dstix = ((y * dstStride) + dx1);
                int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++) {

                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // Get "fa/a", which is (1 - fb) / a:
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    // NOTE: Should store the 255 / a to avoid the divide...
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivB;

                    if (faR > 255)
                        faR = 255;

                    if (faG > 255)
                        faG = 255;

                    if (faB > 255)
                        faB = 255;

                    // Multiplying the capped 255 by the mask byte and dividing by 255 with
                    // rounding gives the mask byte itself: m = 128 yields (32640 + 127) / 255 =
                    // 128, and m = 0 yields 0.
                    faR = ((faR * faDivR) + 127) / 255;
                    faG = ((faG * faDivG) + 127) / 255;
                    faB = ((faB * faDivB) + 127) / 255;

                    // Each source channel is scaled by its factor with rounding; a source red of
                    // 200 under a factor of 128 gives (25600 + 127) / 255 = 100.
                    int dr = (((sv & 0xFF) * faR) + 127) / 255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127) / 255;
                    int db = ((((sv >>> 16) & 0xFF) * faB) + 127) / 255;

                    // The destination is overwritten without being read, and the top byte is left
                    // zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
