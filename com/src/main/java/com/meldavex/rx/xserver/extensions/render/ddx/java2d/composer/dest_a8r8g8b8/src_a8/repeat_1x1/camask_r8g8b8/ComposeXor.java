/*
 * Applies an XOR-style blend to a 32-bit ARGB destination. The source is a single alpha byte,
 * repeated over the whole area, and each colour channel is scaled by the matching red, green or
 * blue byte of a mask image. compose walks every box of the destination clip. It pairs each
 * destination pixel with the mask pixel at the same offset from (dstX, dstY) and rewrites the
 * destination pixel in place. srcX and srcY are not read, because the source value always comes
 * from byte 0 of its buffer.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Image composition operator.
 *
 */
public class ComposeXor implements IComposer {
    /**
     * Mask pixels are read as packed ints: bits 16-23, 8-15 and 0-7 give the coverage applied to
     * red, green and blue.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // The destination
                                                                                              // surface.
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); // Alpha-only source
                                                                                          // drawable.

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination pixels are packed ARGB ints with alpha in the top byte, found at row times
        // dstStride plus column.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Byte 0 is the only source sample; each use masks it with 0xff, because Java bytes are
        // signed.
        byte sv = srcRawStorage[0];

        // TODO: Consider if stride() could be different from image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the extents of the whole destination drawable become the one region
        // to visit.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The mask is addressed relative to the destination origin, so a pixel at (dstX+2,
            // dstY+1) reads mask row 1, column 2. The mask therefore has to cover every clipped
            // pixel.
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1; // Position
                                                 // in the
                                                 // destination
                                                 // buffer.

                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Compute the blend factors.
                    int fa = 255 - (dv >>> 24);

                    // Source 255 with destination alpha 64 gives fa 191 and da
                    // (255*191+64*0+127)/255 = 191; the +127 rounds to nearest.
                    int fbA = 255 - (sv & 0xff);
                    // A mask channel of 0 keeps the destination channel and, under an opaque
                    // source, 255 clears it. Red 200 with source 255 and mask 128 gives
                    // (200*127+127)/255 = 100.
                    int fbR = 255 - ((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255;
                    int fbG = 255 - ((sv & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255;
                    int fbB = 255 - ((sv & 0xff) * (mv & 0xff) + 127) / 255;

                    // The alpha computation is simple and fast.
                    int da = ((sv & 0xff) * fa + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255)
                        da = 255;

                    // The source carries no colour, so each destination channel is only scaled by
                    // its factor. For example, green 100 with fbG 255 stays at (100*255+127)/255 =
                    // 100.
                    int dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
                    int dg = ((dv >>> 8 & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // Every channel is within 0..255 here, so the shifted values occupy separate
                    // bytes of the packed pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    ++dstix; // Advance to the next pixel.
                    ++maskix;
                }
            }
        }
    }
}
