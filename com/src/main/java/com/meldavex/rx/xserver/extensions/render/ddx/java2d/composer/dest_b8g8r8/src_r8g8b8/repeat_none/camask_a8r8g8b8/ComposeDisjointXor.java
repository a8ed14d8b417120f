/*
 * Blends an alpha-less source, whose red sits in bits 16..23, into a destination whose blue sits
 * in bits 16..23 and red in bits 0..7, using one mask byte per colour channel. The compose method
 * first shifts the origins so the source starts at zero. It then clips each box of the destination
 * region to the source rectangle and walks source, destination and mask row by row with three
 * parallel indices. The mask is read from the adjusted dstX, dstY, so it must cover the whole
 * clipped area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointXor implements IComposer {
    /**
     * The mask's row stride is taken to be its width. Bits 16..23 weight red, 8..15 green and 0..7
     * blue.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // Get surface and source data buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Get mask buffer
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Use the surface clip if no other clip is supplied
        if (dstClipOnSurface == null) {
            // Without a clip the whole drawable extent is used, so only the source rectangle
            // limits the area.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Alter copy coordinates if wrapped
        if (srcX < 0) {
            // A negative source origin moves the destination by the same amount: srcX -3 and dstX
            // 10 become 0 and 13, so source column 0 lands on destination column 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Calculate source bounds with account for borders
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Render on clipped part of surface
        final int toDestX = dstX - srcX;
        // Destination column x reads source column x - toDestX, and likewise for rows.
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {

            // Constrain the copy area to the box being rendered to
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // The right edge stops at the source width plus its translation, in destination terms.
            // If the clamps leave dx2 <= dx1 or dy2 <= dy1, the loops below do nothing for this
            // box.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // Blend the source on to the surface using the blend factor·diff and the destination factor as specified
            //   Components in range 0..255
            int r, g, b, fa, fb;
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    // Get source, destination and mask pixels
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Perform porter-diff: A=(1-opaque destination)/x, B=(1-x)
                    fa = (mv >>> 16) & 0xFF;
                    // Zero divided by a nonzero mask byte gives 0, and a zero byte gives
                    // Integer.MAX_VALUE, which the next line clamps to 255. In both cases the
                    // source term below is multiplied by 0.
                    fa = (fa == 0) ? Integer.MAX_VALUE : (0 / fa);
                    fa = fa > 255 ? 255 : fa;
                    // This equals 255 minus the mask byte, so mask 64 gives 191. The division by
                    // 0xFF is exact, so the clamp only guards.
                    fb = 255 * (255 - ((mv >>> 16) & 0xFF)) / 0xFF;
                    fb = fb > 255 ? 255 : fb;
                    // Source red from bits 16..23 is combined with destination red from bits 0..7
                    // and written back to bits 0..7. The 127 rounds to nearest: destination 200
                    // with fb 191 gives (38200+127)/255 = 150.
                    r = (((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) * fa / 255 + (dv & 0xFF) * fb + 127) / 255;
                    r = r > 255 ? 255 : r;
                    fa = (mv >>> 8) & 0xFF;
                    fa = (fa == 0) ? Integer.MAX_VALUE : (0 / fa);
                    fa = fa > 255 ? 255 : fa;
                    fb = 255 * (255 - ((mv >>> 8) & 0xFF)) / 0xFF;
                    fb = fb > 255 ? 255 : fb;
                    g = (((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) * fa / 255 + ((dv >>> 8) & 0xFF) * fb + 127) / 255;
                    g = g > 255 ? 255 : g;
                    fa = mv & 0xFF;
                    fa = (fa == 0) ? Integer.MAX_VALUE : (0 / fa);
                    fa = fa > 255 ? 255 : fa;
                    fb = 255 * (255 - (mv & 0xFF)) / 0xFF;
                    fb = fb > 255 ? 255 : fb;
                    // Blue is read from destination bits 16..23 and written back there. The packed
                    // pixel has a zero top byte.
                    b = ((sv & 0xFF) * (mv & 0xFF) * fa / 255 + ((dv >>> 16) & 0xFF) * fb + 127) / 255;
                    b = b > 255 ? 255 : b;

                    // Write pixel
                    dstRawStorage[dstix] = (((b) << 16) & 0x00FF0000) | (((g) << 8) & 0x0000FF00) | ((r) & 0x000000FF);

                    // Move to next pixel
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
