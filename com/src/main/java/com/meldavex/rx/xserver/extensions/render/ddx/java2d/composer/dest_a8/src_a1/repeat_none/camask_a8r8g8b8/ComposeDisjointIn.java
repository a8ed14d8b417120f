/*
 * Replaces each covered pixel of an 8-bit alpha destination with sv*Am*Fa, where sv is a 1-bit
 * source pixel, Am the alpha byte of a 32-bit mask pixel, Ad the old destination value, and Fa = 1
 * - min(1, (1 - Ad) / Am), all scaled to 0..255. The old value enters only through Fa, so a clear
 * source bit always writes 0. Before the per-pixel loop, compose resolves the arrays and strides,
 * defaults the clip, shifts negative source offsets onto the destination, and trims each clip box
 * to the placed source rectangle.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Keeps only the mask; the pictures and offsets come with each compose call.
 */
public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // stride in bits: the 1-bit source is packed 32 pixels per int
        int srcStride = srcBuffer.getStorageStride() << 5;

        // Mask pixels are ints in rows of the image width, indexed relative to dstX, dstY.
        DataBufferInt maskDataBuffer = (DataBufferInt)(maskImage.getData().getDataBuffer())
;
        int[] maskRawStorage = maskDataBuffer.getData();
        int maskStride = maskImage.getWidth();

        // No clip means the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is folded into the destination origin, so the part lying before
        // the source's left or top edge is skipped.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // srcix counts bits in the packed source, dstix counts bytes and maskix counts
                // ints; each moves by one per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    // source bit, most significant bit first
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = (mv >>> 24);
                    // A zero mask alpha saturates here, so Fa becomes 0. E.g. Ad=200, Am=255:
                    // 255*55/255 = 55, so Fa = 200, and a set bit writes (255*200 + 127)/255 =
                    // 200.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / faDivA;
                    faA = faA > 255 ? 0 : 255 - faA;

                    // The +127 rounds to nearest. The result is 0 or faA scaled by the mask alpha,
                    // and always fits a byte.
                    int da = (sv * faDivA * faA + 255 / 2) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
