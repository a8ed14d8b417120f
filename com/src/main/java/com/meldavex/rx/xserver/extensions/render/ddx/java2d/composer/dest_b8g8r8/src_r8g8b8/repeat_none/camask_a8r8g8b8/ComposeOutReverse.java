/*
 * Scales each colour channel of a destination, with blue in bits 16..23 and red in bits 0..7, by
 * 255 minus the matching byte of a per-channel mask. Source pixels are never read; only the source
 * size and translation bound the area. Each box of the destination region is clipped to the
 * shifted source rectangle, then destination and mask are walked in step row by row.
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

public class ComposeOutReverse implements IComposer {
    /**
     * The mask's row stride is taken to be its width. Bits 16..23 act on red, 8..15 on green and
     * 0..7 on blue.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // Get surface data buffer
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Get mask buffer
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Use the surface clip if no other clip is supplied
        if (dstClipOnSurface == null) {
            // Without a clip the drawable extent is used, so only the source rectangle limits the
            // area.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Alter copy coordinates if wrapped
        if (srcX < 0) {
            // A negative source origin shifts the destination and mask origin by the same amount:
            // srcX -4 and dstX 0 become 0 and 4.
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
            // The right and bottom edges stop at the source size plus its translation. If a clamp
            // leaves an empty span, the loops skip the box.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // Scale the surface by the destination factor taken from the mask
            //   Components in range 0..255
            int r, g, b, fb;
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the adjusted dstX, dstY, so its column 0 lines up with
                // the first destination column the source can reach.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    // Get destination and mask pixels
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Perform porter-diff B=(1-x/y)
                    fb = 255 - ((mv >>> 16) & 0xFF);
                    r = ((dv & 0xFF) * fb + 127) / 255;
                    fb = 255 - ((mv >>> 8) & 0xFF);
                    g = ((((dv >>> 8) & 0xFF) * fb + 127) / 255);
                    fb = 255 - (mv & 0xFF);
                    // Blue comes from, and returns to, bits 16..23. The written pixel has a zero
                    // top byte.
                    b = (((dv >>> 16) & 0xFF) * fb + 127) / 255;

                    // Write pixel
                    dstRawStorage[dstix] = (((b) << 16) & 0x00FF0000) | (((g) << 8) & 0x0000FF00) | ((r) & 0x000000FF);

                    // Move to next pixel
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
