/*
 * Applies the saturate operator pixel by pixel, using a one-bit-per-pixel source and a per-channel
 * mask image, to a 32-bit ARGB destination held as an int array. For each box of the destination
 * clip, the box is first narrowed to the area the source covers. Each row then walks three cursors
 * in step: a bit index into the source, and int indexes into the destination and the mask. Only
 * the alpha byte of each destination pixel is rewritten. Its red, green and blue bytes are
 * repacked unchanged.
 */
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
 * Composer compositing {@link com.meldavex.rx.xserver.extensions.render.XRenderConstants#PictOpSaturate} operation on
 * <b>src</b> in format <b>a1</b> without pixel-precision, with <b>repeat</b>=<b>none</b>,
 * with <b>camask</b> in format <b>b8g8r8</b> to the <b>dest</b> in format <b>a8r8g8b8</b>:
 * <br><br>Fa = MIN(1, (1 - D(a)) / S(a))
 * <br>Fc = MIN(1, (1 - D(a)) / S(c))
 * <br><br>D = D x Fc + S x Fa
 */
public class ComposeSaturate implements IComposer {
    /**
     * The mask is read through its DataBufferInt, so it must be backed by one int per pixel.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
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
        // Destination pixels are one int each, found at y * dstStride + x.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // This stride counts bits per source row, taking the word stride times 32, because the
        // source index is a bit position.
        final int srcStride = srcBuffer.getStorageStride() << 5;  // TODO : correct for 1 bpp
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask row length is taken as the image width, so mask rows carry no padding.
        final int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable is processed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is moved by the same
        // amount, so pairs keep lining up; for example, srcX -3 and dstX 10 become 0 and 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's right and bottom limits are its size plus its surface translation.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX or toDestY to a source coordinate gives the matching destination
        // coordinate.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is narrowed to the source's extent in destination space; a box that
            // ends up empty makes the loops below run zero times.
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
                // The mask origin sits at the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                // The source bit is read most significant bit first: bit index 37 is word 1,
                // shifted right by 31 - 5 = 26.
                for (int x = dx1; x < dx2; x++) {
                    // sv - source bit at the current location in the bit array
                    final int sv = srcRawStorage[srcix >> 5] >>> (31 - (srcix & (32 - 1))) & 1;
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Parameters of fraction of the source and the destination
                    int faDivA = 0xff;
                    // In b8g8r8 the mask's red is the low byte and blue is bits 16-23.
                    int faDivR = (mv & 0xff);
                    int faDivG = (mv >>> 8 & 0xff);
                    int faDivB = (mv >>> 16 & 0xff);

                    // Multiplying by 255 and dividing by 255 leaves 255 - D(a); a zero mask
                    // channel takes the MAX_VALUE branch, which the clamps below cut to 255.
                    int faA = 255 * (255 - (dv >>> 24)) / 255;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR ;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

                    if (faA > 0xff) faA = 0xff;
                    if (faR > 0xff) faR = 0xff;
                    if (faG > 0xff) faG = 0xff;
                    if (faB > 0xff) faB = 0xff;

                    // Porter-Duff
                    int da = (sv * 255 * faA + (255 * (dv >>> 24)) + 127) / 255;
                    // The sum works out to sv * (255 - D(a)) + D(a), so a set bit makes the alpha
                    // 255 and a clear bit keeps it; the clamp holds the result in a byte.
                    if (da > 255) da = 255;
                    // Color bytes are kept as they are.
                    int dr = ((dv >>> 16) & 0xff);
                    int dg = ((dv >>> 8) & 0xff);
                    int db = (dv & 0xff);

                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

                    // All three cursors move by one pixel; the source one moves by one bit.
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }

}
