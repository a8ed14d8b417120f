/*
 * Composes a one-bit source onto a 32-bit ARGB destination surface under the conjoint out rule,
 * limited to a clip region. The compose method takes the raw int arrays of the destination, the
 * source and the mask, and uses the destination drawable's extents when no clip is given. It moves
 * negative source offsets onto the destination, limits each clip box to the source's extent, and
 * walks the box row by row, advancing the source bit, destination and mask indices together. Each
 * covered pixel is overwritten with zero colour channels. Its alpha becomes 255 minus its old
 * alpha where the source bit is set, and zero where the bit is clear.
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

public class ComposeConjointOut implements IComposer {

    /**
     * The mask holds one packed int per pixel; compose casts its data buffer to DataBufferInt, so
     * an image backed by another buffer type fails with ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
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
        // The storage stride in ints times 32 gives a stride in bits, because each source pixel is
        // a single bit; srcix below is therefore a bit index.
        final int srcStride = srcBuffer.getStorageStride() << 5;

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

            // srcX + toDestX equals dstX, so these clamps keep each box between dstX and the
            // source's far edge mapped into destination space.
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
                    // shifted right by 31 - 5 = 26.
                    final int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1f))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int da;

                    int faDivA = 255;
                    // 255 * a / 255 is exactly a and never exceeds 255, so faA ends as 255 - a;
                    // with the bit set and a = 100, da is (255 * 155 + 127) / 255 = 155, and with
                    // the bit clear da is 0.
                    int faA = (255 * (dv >>> 24)) / 255;
                    faA = (faA > 255) ? (0) : (255 - faA);

                    da = (sv * 255 * faA + 127) / 255;
                    dstRawStorage[dstix] = (da << 24);
                }
            }
        }
    }
}
