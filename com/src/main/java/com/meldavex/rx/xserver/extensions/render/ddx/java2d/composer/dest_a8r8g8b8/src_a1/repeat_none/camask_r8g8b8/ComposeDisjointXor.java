/*
 * Composites a 1-bit source through a red/green/blue per-channel mask onto a 32-bit ARGB
 * destination buffer, writing results in place. compose fetches the raw int arrays of destination,
 * source and mask, clips each box of the destination clip to the source rectangle mapped into
 * destination space, then walks the pixels row by row with three running indices. For each pixel
 * it computes one factor from destination alpha over each mask channel and another from one minus
 * source bit times mask over destination alpha, clamps both to 255, and rebuilds the pixel. The
 * source is addressed from srcX/srcY, the mask from dstX/dstY.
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

public class ComposeDisjointXor implements IComposer {

    /**
     * The image must be backed by a DataBufferInt, because compose casts its buffer, and its width
     * serves as the row stride, so a row holds width ints.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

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
        // Stride in bits, because 32 one-bit pixels share an int: a row of 4 ints spans 128 bit
        // positions.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is shifted to match,
        // so srcX -3 with dstX 10 becomes srcX 0 with dstX 13. The mask origin moves with it.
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

        // Adding this offset to a source coordinate gives the destination coordinate, so srcX 5
        // with dstX 100 gives 95.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clips the box to the mapped source rectangle. With width 20, translation 0, srcX 5
            // and dstX 100, columns stay within 100..115, which is source columns 5..19. A box
            // lying outside ends with dx1 >= dx2 and draws nothing.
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
                // srcix is a bit index, while dstix and maskix are int indices, and all three
                // advance by one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // Source bits are read most significant first, so bit index 37 is word 1 shifted
                // right by 26.
                for (int x = dx1; x < dx2; x++) {

                    // Extract the 1-bit source value
                    final int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Fa = clamp((1 - Ab) / mask) per channel
                    final int faDivA = 255;
                    // Only the low three bytes of the mask are read, and its top byte is ignored.
                    final int faDivR = (mv >>> 16) & 0xff;
                    final int faDivG = (mv >>> 8) & 0xff;
                    final int faDivB = mv & 0xff;

                    // faA reduces to 255 minus destination alpha. A zero mask channel yields
                    // MAX_VALUE, which the clamps cap at 255. With alpha 128, mask 200 gives 161
                    // and mask 100 gives 323, clamped to 255.
                    int faA = (255 * (255 - (dv >>> 24))) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;

                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // Fb = clamp((1 - sv * mask) / Ab) per channel
                    final int fbDiv = (dv >>> 24);
                    // A transparent destination (alpha 0) gives MAX_VALUE, clamped to 255.
                    // Otherwise fbA is 0 with sv 1 and 255 with sv 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - sv * 255)) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 16) & 0xff))) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - sv * ((mv >>> 8) & 0xff))) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - sv * (mv & 0xff))) / fbDiv;

                    if (fbA > 255) {
                        fbA = 255;
                    }
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // Rounds by adding 127 before dividing by 255. With alpha 128, sv 1 gives
                    // (32385+127)/255 = 127, and sv 0 gives (32640+127)/255 = 128.
                    int da = (sv * 255 * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {
                        da = 255;
                    }
                    // Colour has no source term: each channel is the destination channel scaled by
                    // its fb factor.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((dv & 0xff) * fbB + 127) / 255;

                    // Every field is at most 255, so the packed bytes never overlap.
                    dstRawStorage[dstix] = ((da) << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
