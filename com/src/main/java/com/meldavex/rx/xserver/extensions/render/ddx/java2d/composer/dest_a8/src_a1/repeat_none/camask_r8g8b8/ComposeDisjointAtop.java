/*
 * Implements the disjoint atop blend for a one-bit source over an eight-bit alpha destination as
 * an IComposer that keeps a mask image. compose reads the packed source bits, destination bytes
 * and mask ints, and uses the drawable's extents as the clip when none is passed. It carries a
 * negative source origin over into the destination origin and clips each box to the reach of the
 * source. For every covered pixel the formula works out to the destination's own value, so the
 * alpha bytes come back unchanged whether the source bit is set or clear.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointAtop implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // One source row spans stride << 5 bits, since each int in the source storage holds 32
        // pixels.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Folding a negative origin into dstX and dstY keeps the source index non-negative; srcY =
        // -2 with dstY = 5 becomes srcY = 0 and dstY = 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom edges of the source in its storage: its width and height plus the
        // surface translation of the source picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX, toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            // The lower bounds work out to dstX and dstY and the upper bounds are the source edges
            // shifted by the offset, so source columns stay between srcX and srcX2 and rows
            // between srcY and srcY2.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int x, srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    // source is 1 bit per pixel, packed MSB first into ints
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 0x1;
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int da;

                    // faDivA is 255 - dv, so faA works out to dv itself: dv = 100 gives 155, and
                    // then 100.
                    final int faDivA = (255 * (255 - (dv & 0xff))) / 255;
                    int faA = faDivA;
                    faA = faA > 255 ? 0 : (255 - faA);

                    // fb = min((1 - Sa) / Da, 1.0)
                    final int fbDiv = dv & 0xff;
                    // The numerator is (1 - Sa) at full scale. A set bit therefore gives fbA = 0
                    // and a clear bit 255 for any nonzero dv, while a zero dv takes
                    // Integer.MAX_VALUE, which clamps to 255.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 - sv * 255) * 255 / fbDiv;
                    fbA = fbA > 255 ? 255 : fbA;

                    // With dv = 100 and sv = 1 this is (25500 + 0 + 127) / 255 = 100; with sv = 0
                    // it is 100 too. With dv = 0 every term but the rounding is 0, so the result stays
                    // 0.
                    da = (sv * 255 * faA + ((dv & 0xff) * fbA + 127)) / 255;
                    if (da > 255) da = 255;
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }
}
