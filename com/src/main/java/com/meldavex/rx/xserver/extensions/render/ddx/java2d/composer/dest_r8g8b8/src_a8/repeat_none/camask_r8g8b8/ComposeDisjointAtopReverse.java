/*
 * Keeps only the part of the destination that the alpha-weighted mask lets through. A missing clip
 * defaults to the extent of the destination drawable. Negative source coordinates are moved onto
 * the destination side, and each clip box is limited to the source rectangle placed in destination
 * space. For each row in a box, the destination and mask indexes step together, and the matching
 * source alpha byte is read through its own index. Channels are rewritten in place, and the stored
 * pixel's top byte is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * Composes into an R8G8B8 destination through a per-channel mask. Source pixels are read only for
 * their alpha; only the source extent limits the area. Each destination channel is scaled by the
 * source alpha times the matching mask channel.
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Aligned image where we store the mask data.
     */
    private final BufferedImage maskImage;

    /**
     * The mask is held by reference and must be backed by a DataBufferInt, since compose casts to
     * that type.
     */
    public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Packed-int destination, indexed y * stride + x; a non-int surface fails the cast.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Prepare data for mask.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The row length for the mask is its width, so rows must not be padded; getData makes a
        // fresh copy of the mask on each call.
        final int maskStride = maskImage.getWidth();

        // When no clip is passed, the whole drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }


        // A negative source x cannot be read, so the shift moves to the destination: srcX -5 and
        // dstX 0 become srcX 0 and dstX 5.
        if (srcX < 0) {
            // ------------------------------
            // # Shift srcX --> dstX
            // ------------------------------
            dstX -= srcX;
            srcX = 0;

        }
        if (srcY < 0) {
            // ------------------------------
            // # Shift srcY --> dstY
            // ------------------------------
            dstY -= srcY;
            srcY = 0;
        }

        // The right and bottom source limits include the surface translation returned for the
        // source picture.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY carry source coordinates to destination coordinates; the source
        // index subtracts them.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (final Box box : dstClipOnSurface) {
            // ------------------------------
            // # Determine the box, but with source and mask normalization.
            // ------------------------------
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to the mapped source rectangle may leave an empty box, in which case
            // nothing is written for it.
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


            // ------------------------------
            // # Go through the box and process the pixels.
            // ------------------------------
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin is the shifted (dstX, dstY): for y = dstY + 3, dx1 = dstX + 1
                // and width 64, maskix starts at 3 * 64 + 1 = 193.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // ------------------------------
                    // # Read destination pixel.
                    // ------------------------------
                    final int dv = dstRawStorage[dstix]; // ARGB.

                    // ------------------------------
                    // # Read mask pixel.
                    // ------------------------------
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];// ARGB.
                    // Rounded product of source alpha and each mask channel: sa 255 keeps the
                    // channel, sa 0 zeros it, and the top byte is discarded.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    // ------------------------------
                    // # Compute Fa and Fb for source and destination (should be
                    // # expressed [0.255] fixed point number style).
                    // ------------------------------
                    int faR = ((mv >>> 16) & 0xff) == 0 ? Integer.MAX_VALUE : (int) ((long) (0 * 255) / ((mv >>> 16) & 0xff));
                    int faG = ((mv >>> 8) & 0xff) == 0 ? Integer.MAX_VALUE : (int) ((long) (0 * 255) / ((mv >>> 8) & 0xff));
                    int faB = ((mv) & 0xff) == 0 ? Integer.MAX_VALUE : (int) ((long) (0 * 255) / ((mv) & 0xff));

                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // 255 * (255 - c) / 255 is exactly 255 - c.
                    int fbR = (255 * (255 - ((mv >>> 16) & 0xff))) / 255;
                    int fbG = (255 * (255 - ((mv >>> 8) & 0xff))) / 255;
                    int fbB = (255 * (255 - (mv & 0xff))) / 255;

                    // That value is never above 255, so this step turns fb back into c; a zero
                    // channel, as with source alpha 0, clears that destination channel.
                    fbR = (fbR > 255 ? 0 : (255 - fbR));
                    fbG = (fbG > 255 ? 0 : (255 - fbG));
                    fbB = (fbB > 255 ? 0 : (255 - fbB));

                    // ------------------------------
                    // # ColorIn = (Fa*Ca) + (Fb*Cb);
                    // ------------------------------
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    // d 200 and c 128 give (200 * 128 + 127) / 255 = 25727 / 255 = 100, and c 255
                    // keeps d as it is.
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv) & 0xff) * fbB + 127) / 255;

                    // ------------------------------
                    // # Write destination pixel.
                    // ------------------------------
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
