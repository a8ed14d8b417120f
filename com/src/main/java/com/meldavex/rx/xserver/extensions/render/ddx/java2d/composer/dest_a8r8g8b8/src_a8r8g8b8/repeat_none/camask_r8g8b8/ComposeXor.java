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
 * A composer that composes the xor function with a repeat mode of none, a source with alpha channel
 * and an mask with RGB channels.
 * 
 * This composer is composing using als srcPicture with alpha channel and an 
 * mask with only RGB (no alpha)
 *  
 */
public class ComposeXor implements IComposer {
    /**
     * Mask with one packed int per pixel; only its red, green and blue bytes are read.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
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
        // getData() copies the whole mask raster on each call, and the width is used as the
        // stride, so the data must be a tightly packed DataBufferInt.
        final int maskStride = maskImage.getWidth();

        // If there was no clip region then use the extents of the destination picture as the clip region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // this is used for pixel address calculations
        int srcPixix;
        int maskPixix;

        // Get translations for the source picture
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }
        int dstPixix;

        // Calculate the source picture extents with translations
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // A destination coordinate equals the source coordinate plus this offset. It is used both
        // to clip the boxes and to index the source.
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

            // A box clipped to nothing has dy1 >= dy2 or dx1 >= dx2 and produces no iterations.
            for (int y = dy1; y < dy2; y++) {
                // The source index maps back through toDestX/toDestY, and the mask index is
                // relative to the adjusted dstX/dstY.
                srcPixix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                dstPixix = (y * dstStride) + dx1;
                maskPixix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcPixix++, dstPixix++, maskPixix++) {
                    int sv = srcRawStorage[srcPixix];
                    int dv = dstRawStorage[dstPixix];
                    int mv = maskRawStorage[maskPixix];
                    // inverse the color channels
                    int fa = 255 - (dv >>> 24);
                    // The destination weight per colour channel is the inverted source alpha times
                    // the mask channel, so source alpha 255 under mask 255 drops that destination
                    // channel entirely. Alpha takes the inverted source alpha.
                    int faR = 0xFF - (((sv >>> 24) * ((mv >>> 16) & 0xFF) + 0x7f) / 0xff);
                    int faG = 0xFF - (((sv >>> 24) * ((mv >>> 8) & 0xFF) + 0x7f) / 0xff);
                    int faB = 0xFF - (((sv >>> 24) * (mv & 0xFF) + 0x7f) / 0xff);
                    int faA = 0xFF - (sv >>> 24);

                    // Two weighted terms can add up to more than 255, e.g. 255 * 255 + 255 * 255 +
                    // 127 = 130177, and 130177 / 255 = 510, so each channel is clamped before
                    // packing.
                    int da = (((sv >>> 24) * fa) + ((dv >>> 24) * faA)
                            + 0x7f) / 0xff;
                    if (da > 255) {
                        da = 255;
                    }
                    int dr = (((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff)) + 0x7f) / 0xff) * fa) + (((dv >>> 16) & 0xff) * faR)
                            + 0x7f) / 0xff;
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = (((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff)) + 0x7f) / 0xff) * fa) + (((dv >>> 8) & 0xff) * faG)
                            + 0x7f) / 0xff;
                    if (dg > 255) {
                        dg = 255;
                    }
                    int db = ((((((sv & 0xff) * (mv & 0xff)) + 0x7f) / 0xff) * fa) + ((dv & 0xff) * faB)
                            + 0x7f) / 0xff;
                    if (db > 255) {
                        db = 255;
                    }

                    dstRawStorage[dstPixix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
