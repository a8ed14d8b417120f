package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Composer compositing {@link com.meldavex.rx.xserver.extensions.render.XRenderConstants#PictOpXor} operation on
 * <b>src</b> in format <b>a1</b> without pixel-precision, with <b>repeat</b>=<b>none</b>,
 * with <b>camask</b> in format <b>b8g8r8</b> to the <b>dest</b> in format <b>a8r8g8b8</b>:
 * <br><br>Fa = 1 - D(a)
 * <br>Fc = 1 - S(c)
 * <br><br>D = D x Fc + S x Fa
 */
public class ComposeXor implements IComposer {
    /**
     * Mask image must be backed by a DataBufferInt, holding one int per pixel in b8g8r8 layout
     * (red in the low byte).
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /* {@inheritDoc} */
    /*
    * There isn't date (floating point) or precision (ie, each source and destination
    * pixel is evaluated separately) here because only CA mask.
    */
    @Override
    public void compose(final Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The stride in ints times 32 gives the row length in bits, because one int packs 32
        // one-bit pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;  // TODO : correct for 1 bpp
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination by the same amount so the first source
        // column read is 0.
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

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is cut to the source rectangle in destination space, so no bit beyond
            // the source is read.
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
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    // sv - source bit at the current location in the bit array
                    final int sv = srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Parameters of fraction of the source and the destination
                    int fa  = 255 - (dv >>> 24);
                    // With the bit set fbA is 0 and the old destination alpha adds nothing to the new
                    // alpha; with it clear fbA is 255.
                    int fbA = 255 - sv * 255;
                    // b8g8r8 layout: red sits in the low byte and blue in bits 16-23.
                    int fbR = 255 - sv * (mv & 0xff);
                    int fbG = 255 - sv * (mv >>> 8 & 0xff);
                    int fbB = 255 - sv * (mv >>> 16 & 0xff);

                    // Porter-Duff
                    int da = (sv * 255 * fa + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) da = 255;
                    // Adding 127 rounds to nearest; e.g. channel 200 with fbR 128 gives 25727/255
                    // = 100.
                    int dr = ((((dv >>> 16) & 0xff) * fbR + 127) / 255);
                    int dg = ((((dv >>> 8) & 0xff) * fbG + 127) / 255);
                    int db = (((dv & 0xff) * fbB + 127) / 255);

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }

}
