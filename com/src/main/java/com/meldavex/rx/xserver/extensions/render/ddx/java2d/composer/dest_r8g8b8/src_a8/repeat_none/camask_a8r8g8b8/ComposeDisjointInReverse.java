/*
 * Multiplies each r8g8b8 destination channel by a coverage value built from the constructor's
 * a8r8g8b8 mask and an 8-bit source alpha plane. compose trims each clip box to the source
 * rectangle placed at dstX, dstY and walks it row by row, keeping the destination, source and mask
 * indices in step. Only the destination channels are rewritten, with the top byte set to zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Component-alpha mask pass over an r8g8b8 destination. Each destination channel is multiplied by
 * the source alpha and the matching mask channel, each over 255.
 */
public class ComposeDisjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Destination storage is one packed int per pixel, with a row length of dstStride.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // With a null clip, compose covers the drawable's whole extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps source and destination paired when the source origin is negative by moving the
        // overshoot onto the destination.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // These are the right and bottom limits of the source: its size offset by the surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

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

            // Clamps the box to the mapped source; crossed edges leave the loops empty.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask indices start at the destination origin, one int per pixel.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Each channel becomes sa * m / 255, rounded, with the mask's alpha byte
                    // dropped; sa 128 and m 255 give 128.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    final int fbDiv = 255;
                    // 255 * (255 - c) / 255 is exactly 255 - c, so the flip below restores c as
                    // the factor.
                    int fbR = (255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv;
                    int fbG = (255 * (255 -((mv >>> 8) & 0xff))) / fbDiv;
                    int fbB = (255 * (255 -(mv & 0xff))) / fbDiv;

                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // With destination 200, source alpha 255 and mask 128, coverage is 128, so
                    // (25600 + 127) / 255 = 100.
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 0x7f) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 255;
                    int db = ((((dv & 0xff)) * fbB) + 0x7f) / 255;

                    // WARN ATTENTION: does not consider alpha
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
