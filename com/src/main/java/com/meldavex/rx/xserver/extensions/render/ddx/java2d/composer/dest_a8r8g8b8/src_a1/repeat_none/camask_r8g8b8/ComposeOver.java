/*
 * Composites a 1-bit source through a red/green/blue mask onto a 32-bit ARGB destination in place.
 * compose clips each destination clip box to the source rectangle mapped into destination space,
 * then walks each row with a bit index into the source and int indices into the destination and
 * the mask. Where the source bit is set, alpha becomes 255 and each colour channel is scaled by
 * 255 minus the mask channel. Where it is clear, the pixel keeps its value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeOver implements IComposer {

    /**
     * Must be DataBufferInt-backed, because compose casts its buffer, and its width is taken as
     * the stride of the mask rows.
     */
    private final BufferedImage maskImage;

    public ComposeOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Modifies the destination buffer in place. srcX/srcY select the first source pixel, dstX/dstY
     * select where it lands, and the mask is aligned to dstX/dstY.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Converts the int stride to bits, since one int holds 32 source pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Without a clip, the whole destination drawable extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moves a negative source origin to 0 and shifts the destination origin by the same
        // amount. For example, srcX -4 with dstX 20 becomes 0 and 24, so no negative bit index is
        // read.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // The source-to-destination offset: srcX 5 with dstX 100 gives 95.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamps the box to the mapped source rectangle. With width 20 and translation 0,
            // columns stay within 100..115. A box outside it ends with dx1 >= dx2 and is skipped.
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

            for (int y = dy1; y < dy2; y++) {
                // The source index counts bits, and the destination and mask indices count ints.
                // All three advance by one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    // Extract the 1-bit source value
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    // Source bits are taken most significant bit first in each int, so index 37 is
                    // word 1 shifted right by 26.
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbA = 255 - sv * 255;
                    // With sv 1 and mask 255 in every channel, the pixel becomes opaque black.
                    // Mask 0 keeps the colour exactly, since (c*255+127)/255 = c.
                    int fbR = 255 - sv * ((mv >>> 16) & 0xff);
                    int fbG = 255 - sv * ((mv >>> 8) & 0xff);
                    int fbB = 255 - sv * (mv & 0xff);

                    // With sv=1 fbA is 0, so the destination alpha drops out and alpha is
                    // (65025+127)/255 = 255. With sv=0 fbA is 255 and the destination alpha is kept.
                    int da = ((sv * 255) * 255 + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }
                    // Colour is the destination scaled by one minus the source bit times the mask.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // All four values are at most 255, so the packed bytes stay separate.
                    dstRawStorage[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
