/*
 * Composes a one-bit source with a per-channel colour mask onto a 32-bit ARGB destination under
 * the conjoint over rule, limited to a clip region. The compose method takes raw int storage for
 * the destination, the source and the mask, and uses the destination drawable's extents when no
 * clip is given. It moves negative source offsets onto the destination and clamps each clip box to
 * the source extent before walking it row by row. Where the source bit is set, the pixel becomes
 * opaque and its colour channels are scaled down by factors derived from the mask. Where the bit
 * is clear, the pixel keeps its value, unless its alpha is zero; then its colours are cleared.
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

public class ComposeConjointOver implements IComposer {

    /**
     * The mask holds one packed RGB int per pixel; compose casts its buffer to DataBufferInt, so
     * an image backed by another buffer type fails with ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // This is the stride in bits, because each source pixel is one bit; srcix below is a bit
        // index into the int words.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // BufferedImage.getData returns a copy of the pixels, and a new copy is made on each
        // compose call.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For example, srcX -3 with dstX 10 becomes srcX 0 and dstX 13, which moves the mask
        // origin along with the destination.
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

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX equals dstX, so x runs from dstX to the source's far edge mapped into
            // destination space.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y < dy2; ++y) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x=dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    // Source bits are read most significant bit first: srcix 37 reads word 1
                    // shifted right by 26.
                    final int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int da;
                    final int dr;
                    final int dg;
                    final int db;

                    // A zero destination alpha sets each factor to Integer.MAX_VALUE, which the
                    // out step below turns into 0; a clear source bit gives factors of 0, which
                    // become 255.
                    int fbDiv =  dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (65025 * sv / (fbDiv));
                    // Source bit times mask channel times 255 over destination alpha; sv 1, alpha 128 and mask green 64
                    // gives 127, which becomes 128 after the step below.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * (mv & 0xff) / fbDiv;

                    // calculate the out terms now from the fb terms
                    fbA = (fbA > 255) ? (0) : (255 - fbA);
                    fbR = (fbR > 255) ? (0) : (255 - fbR);
                    fbG = (fbG > 255) ? (0) : (255 - fbG);
                    fbB = (fbB > 255) ? (0) : (255 - fbB);

                    // With the bit set, the first term alone is 65025, so the sum divides to at
                    // least 255 and the clamp holds it at 255; with the bit clear, da is (a * 255
                    // + 127) / 255, which is exactly a.
                    da = (255*(sv * 255) + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255)
                        da = 255;
                    // Colour comes only from the destination, scaled by the out factors with
                    // rounding; a factor of 255 keeps a channel unchanged.
                    dr = ( ((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    // Green 200 with the factor 128 from the example above gives (25600 + 127) /
                    // 255 = 100.
                    dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    db = (((dv & 0xff) * fbB + 127) / 255);

                    dstRawStorage[dstix] = (da << 24) | ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
