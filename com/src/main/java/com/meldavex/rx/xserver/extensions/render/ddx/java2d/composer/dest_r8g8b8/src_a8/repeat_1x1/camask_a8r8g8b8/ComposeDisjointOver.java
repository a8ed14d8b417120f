/*
 * Darkens each red, green and blue byte of the destination pixels inside a clip by 255 minus the
 * source alpha times the matching mask channel, and adds no source colour. The constructor keeps
 * the mask image. Each compose call fetches the destination's int pixel array, a copy of the mask
 * pixels and the single source alpha byte. It then walks the clip box by box and row by row,
 * overwriting destination pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;

/**
 * Program dependent optimized composing operation.
 */
public class ComposeDisjointOver implements IComposer {

/**
 * Read on every compose call; its data buffer must be int-backed, with red in bits 16 to 23, green
 * in 8 to 15 and blue in 0 to 7.
 */
private final BufferedImage maskImage;

/**
 * Creates composer applying the given mask over destination.
 *
 * @param maskImage mask image
 */
public ComposeDisjointOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
}

/**
 * @see IComposer
 */
@Override
public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY) {
    int dv, mv;
    int dr, dg, db;
    int fbR, fbG, fbB, fbDiv;
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // One packed int per destination pixel, with rows dstStride ints apart.
    int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();

    // get mask data
    Raster maskData = maskImage.getData();
    int[] maskRawStorage = ((DataBufferInt) maskData.getDataBuffer()).getData();
    // Mask rows are indexed using the image width as the row length.
    int maskStride = maskImage.getWidth();

    // With no clip, every pixel in the drawable extents is composed.
    if (dstClipOnSurface == null) {
        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }

    // The single source pixel is the source alpha, and each channel's source alpha is it times
    // that mask channel (rounded x*y/255), which the loop folds into the mask value.
    final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    for (Box box : dstClipOnSurface) {
        int dx1 = box.getX1();
        int dy1 = box.getY1();
        int dx2 = box.getX2();
        int dy2 = box.getY2();
        for (int y = dy1; y < dy2; y++) {
            int dstix = y * dstStride + dx1;
            // Puts the mask's top-left corner at (dstX, dstY) on the surface: with dstX 10, dstY
            // 5, mask width 20, row 7 starting at x 12 gives (7-5)*20 + (12-10) = 42; the clip
            // must stay inside that mask area or the index leaves the array.
            int maskix = (y - dstY) * maskStride + (dx1 - dstX);
            for (int x = dx1; x < dx2; x++) {
                dv = dstRawStorage[dstix];

                mv = maskRawStorage[maskix];
                // Example: sa 128 and mask red 255 give (32640+127)/255 = 128; the mask's top byte
                // is dropped.
                mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                // Reduces to 255 minus the scaled mask channel, so a scaled 128 gives 127.
                fbR = 255 * (255 - ((mv >>> 16) & 0xff)) / 255;
                fbG = 255 * (255 - ((mv >>> 8) & 0xff)) / 255;
                fbB = 255 * (255 - (mv & 0xff)) / 255;
                if (fbR > 255) {
                    fbR = 255;
                }
                if (fbG > 255) {
                    fbG = 255;
                }
                if (fbB > 255) {
                    fbB = 255;
                }

                // Rounded d*fb/255: destination red 200 with fb 127 gives (25400+127)/255 = 100.
                dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 255;
                dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 255;
                db = (((dv & 0xff) * fbB) + 0x7f) / 255;

                // The stored pixel's top byte is left zero.
                dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                dstix += 1;
                maskix += 1;
            }
        }
    }
}
}
