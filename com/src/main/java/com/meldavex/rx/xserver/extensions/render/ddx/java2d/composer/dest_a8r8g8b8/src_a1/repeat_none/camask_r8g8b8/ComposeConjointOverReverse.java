/*
 * Composes a one-bit source onto a 32-bit ARGB destination under the conjoint over reverse rule,
 * limited to a clip region. The compose method takes raw int storage for the destination, the
 * source and the mask, and uses the destination drawable's extents when no clip is given. It moves
 * negative source offsets onto the destination, clamps each clip box to the source extent, and
 * walks the box row by row. Only alpha changes: it becomes 255 where the source bit is set and
 * stays as it was where the bit is clear. The colour channels are written back as they were.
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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * The mask holds one packed RGB int per pixel; compose casts its buffer to DataBufferInt, so
     * an image backed by another buffer type fails with ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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

        // For example, srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so reading starts at the
        // first source column.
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
                // The mask is indexed relative to the adjusted dstX and dstY, with the image width
                // as its row stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x=dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    // Source bits are read most significant bit first: word srcix>>5, bit 31 -
                    // (srcix & 31).
                    final int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int da;
                    final int dr;
                    final int dg;
                    final int db;

                    int faDivA = 255;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;

                    // 255 * a / 255 is exactly a and never exceeds 255, so faA ends as 255 - a.
                    int faA = (255 * (dv >>> 24)) / 255;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    faA = (faA > 255) ? (0) : (255 - faA);
                    faR = (faR > 255) ? (0) : (255 - faR);
                    faG = (faG > 255) ? (0) : (255 - faG);
                    faB = (faB > 255) ? (0) : (255 - faB);

                    // With the bit set, the sum is 255 * (255 - a) + 255 * a + 127, which divides
                    // to 255 for any a; with a = 100, that is 39525 + 25500 + 127 = 65152, and
                    // 65152 / 255 = 255. With the bit clear, only 255 * a + 127 remains, which
                    // gives back a.
                    da = (255*(sv * 255 * faA) / 255 + (255*(dv >>> 24)) + 127) / 255;
                    if (da > 255)
                        da = 255;

                    dr = (dv >>> 16) & 0xff;
                    dg = (dv >>> 8) & 0xff;
                    db = dv & 0xff;

                    dstRawStorage[dstix] = (da << 24) | ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
