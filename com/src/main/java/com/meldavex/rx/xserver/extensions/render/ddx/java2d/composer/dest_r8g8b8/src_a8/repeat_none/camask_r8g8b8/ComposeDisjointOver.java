/*
 * Attenuates destination RGB pixels using an A8 source and a component-alpha RGB mask. compose
 * resolves the destination's int storage and stride, uses the drawable extents when no clip is
 * given, and shifts dstX/dstY to cancel a negative source offset. Then, inside each clip box
 * limited to where the source lands, it multiplies the source alpha into each mask channel and
 * weights each destination channel by the complement. The result is written back in place, left to
 * right along each row.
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
 * Scales each destination RGB channel by 255 minus the source alpha times the mask channel. The
 * source contributes its alpha and its size, which limits the area touched.
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative srcX or srcY is absorbed by advancing the destination by the same amount;
        // srcX -4 with dstX 20 becomes srcX 0 and dstX 24.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The right and bottom source bounds are the drawable size plus this surface translation.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // A destination pixel at x reads its source byte at x - toDestX, and likewise for y.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // Each box is clamped to the source rectangle placed at dstX/dstY. Empty boxes fall
        // through the loops.
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // dstix walks the destination row and maskix the mask row, both advanced once per
                // pixel; the mask is indexed relative to dstX/dstY.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Worked example: sa 255 with mask channel 64 gives (16320 + 127) / 255 = 64.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    final int fbDiv = 255;
                    // Continuing the example, a scaled channel of 64 gives fb = 255 * 191 / 255 =
                    // 191; inputs in 0..255 keep fb in 0..255.
                    int fbR = (255 * (255 - (mv >>> 16 & 0xff))) / fbDiv;
                    int fbG = (255 * (255 - (mv >>> 8 & 0xff))) / fbDiv;
                    int fbB = (255 * (255 - (mv & 0xff))) / fbDiv;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Destination channel 100 with fb 191 gives (19100 + 127) / 255 = 75, rounded
                    // rather than truncated by the +0x7f.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 0x7f) / 0xff;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff;
                    int db = ((dv & 0xff) * fbB + 0x7f) / 0xff;

                    // Only three channels are packed, so the stored pixel's top byte is zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
