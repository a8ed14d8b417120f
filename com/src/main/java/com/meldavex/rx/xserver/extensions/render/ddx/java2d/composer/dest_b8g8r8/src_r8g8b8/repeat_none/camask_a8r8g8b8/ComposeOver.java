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

/**
 * Composes an alpha-less source over a destination holding blue in bits 16..23 and red in bits
 * 0..7, using per-channel mask bytes. The source is weighted by the mask.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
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
        // Both surfaces must store one int per pixel, with rows stride ints apart.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Get mask buffer
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Use the surface clip if no other clip is supplied
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Alter copy coordinates if wrapped
        if (srcX < 0) {
            // For example srcX -3, dstX 10 becomes srcX 0, dstX 13.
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
            // This is the source right edge, including surface translation, as a destination
            // column. For example width 20, translation 0 and toDestX 6 cap dx2 at 26.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // Blend the source on to the surface using the blend factor·diff and the destination factor as specified
            //   Components in range 0..255
            int r, g, b, fb;
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) sits at the adjusted (dstX, dstY), and the mask must cover
                // every pixel the loops reach.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    // Get source, destination and mask pixels
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Perform porter-diff A=1, B=(1-x/y)
                    fb = 255 - ((mv >>> 16) & 0xFF);
                    // Source red (bits 16..23) pairs with destination red (bits 0..7).
                    r = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + (dv & 0xFF) * fb + 127) / 255;
                    // The mask weights keep the sum within 255: source 255, destination 255 and
                    // mask 0 give (0+65025+127)/255 = 255; the clamp only guards that bound.
                    r = r > 255 ? 255 : r;
                    fb = 255 - ((mv >>> 8) & 0xFF);
                    g = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fb + 127) / 255;
                    g = g > 255 ? 255 : g;
                    fb = 255 - (mv & 0xFF);
                    b = ((mv & 0xFF) * (sv & 0xFF) + ((dv >>> 16) & 0xFF) * fb + 127) / 255;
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
