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
 * A composer that compose the over function with a repeat mode of none, a source with alpha channel
 * and an mask with RGB channels.
 * 
 * This composer is composing using als srcPicture with alpha channel and an 
 * mask with only RGB (no alpha)
 *  
 */
public class ComposeOver implements IComposer {
    /**
     * Mask with one packed int per pixel; only the red, green and blue bytes are read.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The parameters are final, so the clipped origin is kept in srcX1, srcY1, dstX1 and dstY1
     * instead.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
            final int dstY) {
        // first get the buffers for the source and destination drawables.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // Get the albpha mask surface and raw data
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // getData() copies the whole mask raster on each call. The width is used as the row
        // stride, which assumes a tightly packed DataBufferInt.
        final int maskStride = maskImage.getWidth();

        // If there was no clip region then use the extents of the destination picture as the clip region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // this is used for pixel address calculations
        int srcix;
        int dstix;

        // Get translations for the source picture
        int srcX1 = srcX;
        int srcY1 = srcY;
        int dstX1 = dstX;
        int dstY1 = dstY;
        // Shift the destination by the amount the source starts before 0, e.g. srcX -4 and dstX 20
        // give srcX1 0 and dstX1 24.
        if (srcX1 < 0) {
            dstX1 = dstX - srcX1;
            srcX1 = 0;
        }
        if (srcY1 < 0) {
            dstY1 = dstY - srcY1;
            srcY1 = 0;
        }
        
        int toDestX = dstX1 - srcX1;
        int toDestY = dstY1 - srcY1;

        // Calculate the source picture extents
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source extent includes its surface translation, and toDestX/toDestY map it into
        // destination space.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // iterate through all the clip rectangles, calculate the applicable source and destination rectangles, and 
        // perform the compose operation for the source and destination rectangles.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Adjust the destination rectangle so that it is within the bounds of the source picture.

            // Adjust the destinations X1, and Y1 first
            if (dx1 < srcX1 + toDestX) {
                dx1 = srcX1 + toDestX;
            }
            if (dy1 < srcY1 + toDestY) {
                dy1 = srcY1 + toDestY;
            }
            // if the source picture isn't big enough, adjust X2 and Y2 accordingly.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // A box clipped to nothing has dy1 >= dy2 or dx1 >= dx2 and produces no iterations.
            for (int y = dy1; y < dy2; y++) {
                // Maps the destination pixel back to its source pixel by subtracting the
                // source-to-destination offset.
                srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                dstix = (y * dstStride) + dx1;
                // The mask uses the adjusted origin (dstX1, dstY1), not the raw dstX/dstY
                // arguments.
                int maskPixix = ((y - dstY1) * maskStride) + (dx1 - dstX1);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskPixix++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskPixix];
                    // inverse the source alpha times the color channels
                    int faR = 0xFF - (((sv >>> 24) * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int faG = 0xFF - (((sv >>> 24) * ((mv >>> 8) & 0xFF) + 127) / 255);
                    int faB = 0xFF - (((sv >>> 24) * (mv & 0xFF) + 127) / 255);
                    int faA = 0xFF - (sv >>> 24);

                    // source weighted by the mask plus destination scaled by the inverted source
                    // alpha times the mask channel, clamped to 255
                    int da = ((255 * (sv >>> 24)) + (dv >>> 24) * faA + 127) / 255;
                    if (da > 255) da = 255;
                    // The sum can reach about twice 255, e.g. source red 200 under mask red 255
                    // with destination red 200 and faR 255 gives (51000 + 51000 + 127) / 255 =
                    // 400, which is clamped to 255.
                    int dr = ((((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)) + (dv >>> 16 & 0xff) * faR + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + (dv >>> 8 & 0xff) * faG + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((mv & 0xff) * (sv & 0xff)) + (dv & 0xff) * faB + 127) / 255;
                    if (db > 255) db = 255;

                    // Every channel is clamped to at most 255 before packing, so no shift spills
                    // into a neighbouring byte.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
