/*
 * Multiplies destination RGB pixels by a per-channel coverage from an A8 source and an RGB mask.
 * compose obtains the destination int storage and stride, treats a null clip as the drawable's
 * full extents, and moves the destination origin so source offsets are never negative. It then
 * walks every clip box clamped to the placed source rectangle. Per pixel, it scales each mask
 * channel by the source alpha and multiplies the matching destination channel by that value,
 * rounding, before storing the packed pixel.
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
 * Scales each destination RGB channel by the source alpha times the matching mask channel. The
 * source gives the source alpha and the size of the area touched.
 */
public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip stands for the whole drawable, not for an empty area.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // srcX -2 with dstX 8 becomes srcX 0 and dstX 10; the destination takes up the offset so
        // the source starts at zero.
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

        // The source byte for destination x is at x - toDestX, and likewise for y.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping can leave a box with no width or height, and then the row and column loops
            // do nothing for it.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask rows and columns are counted from the adjusted dstX/dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Rounded sa * m / 255 per channel; sa 255 leaves a mask channel as is, and sa
                    // 0 makes it 0.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    // The scaled mask channel itself is the destination weight, with no complement
                    // taken.
                    final int fbR = mv >>> 16 & 0xff;
                    final int fbG = mv >>> 8 & 0xff;
                    final int fbB = mv & 0xff;

                    // Rounded product over 255: weight 255 keeps the channel (200 stays 200),
                    // weight 0 gives 0, and weight 128 on 200 gives (25600 + 127) / 255 = 100.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

                    // The top byte of the stored word is zero because only RGB is packed.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }

    }
}
