package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * A composer that composes the out-reverse function with a repeat mode of none, a source with alpha channel
 * and an mask with RGB channels.
 * 
 * This composer is composing using als srcPicture with alpha channel and an 
 * mask with only RGB (no alpha)
 *  
 */
public class ComposeOutReverse implements IComposer {
    /**
     * Mask with one packed int per pixel; only the low 24 bits (red, green, blue) are read, so any
     * alpha byte in it is ignored.
     */
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // first get the buffers for the source and destination drawables.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // Get the albpha mask surface and raw data
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // BufferedImage.getData() returns a copy of the whole raster, so this cost is paid on
        // every compose call. Rows are indexed with the image width as stride, so the mask must be
        // tightly packed.
        final int maskStride = maskImage.getWidth();

        // If there was no clip region then use the extents of the destination picture as the clip region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // this is used for pixel address calculations
        int pixix;

        // Get translations for the source picture
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // Calculate the source picture extents with translations
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // A destination column equals the source column plus toDestX. The same offset is used to
        // clip the boxes against the source below.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // iterate through all the clip rectangles, calculate the applicable source and destination rectangles, and 
        // perform the compose operation for the source and destination rectangles.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Adjust the destination rectangle so that it is within the bounds of the source picture.

            // Adjust the destinations X1, and Y1 first
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // if the source picture isn't big enough, adjust X2 and Y2 accordingly.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // If clipping leaves dy1 >= dy2 or dx1 >= dx2, the loops run zero times and the box is
            // skipped.
            for (int y = dy1; y < dy2; y++) {
                pixix = (y * dstStride) + dx1;
                int srcPixix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                // The mask is addressed relative to the adjusted origin, so mask pixel (0,0)
                // covers destination (dstX, dstY).
                int maskPixix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcPixix++, pixix++, maskPixix++) {
                    int sa = srcRawStorage[srcPixix] >>> 24;
                    int mv = maskRawStorage[maskPixix];
                    // inverse the source alpha times the color channels
                    int faR = 0xFF - ((sa * ((mv >>> 16) & 0xFF) + 0x7f) / 0xff);
                    int faG = 0xFF - ((sa * ((mv >>> 8) & 0xFF) + 0x7f) / 0xff);
                    int faB = 0xFF - ((sa * (mv & 0xFF) + 0x7f) / 0xff);
                    int faA = 0xFF - sa;
                    int dv = dstRawStorage[pixix];

                    // Adding 0x7f before dividing by 0xff rounds to nearest, e.g. 200 * 128 =
                    // 25600, and (25600 + 127) / 255 = 100.
                    int da = (((dv >>> 24) * faA) + 0x7f) / 0xff;
                    int dr = (((dv >>> 16) & 0xff) * faR + 0x7f) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * faG + 0x7f) / 0xff;
                    int db = ((dv & 0xff) * faB + 0x7f) / 0xff;

                    // Each channel is the product of two 8-bit values divided by 255, so it never
                    // exceeds 255 and needs no clamp before packing.
                    dstRawStorage[pixix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
