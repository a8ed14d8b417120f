/*
 * Multiplies each r8g8b8 destination channel by 255 minus a coverage value, where coverage is the
 * constructor's a8r8g8b8 mask channel scaled by the 8-bit source alpha. compose trims each clip
 * box to the source rectangle placed at dstX, dstY, then reads the destination int, source byte
 * and mask int in step along each row. The source contributes only its alpha and its bounds, and
 * no source colour is added. Each result is written with its top byte zero.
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
 * Component-alpha mask pass over an r8g8b8 destination. Only the destination term is written, with
 * each channel scaled by 255 minus the source alpha times the mask channel.
 */
public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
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

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Without a clip region the drawable's full extent is used, so callers may pass null.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clamps a negative source origin to zero and moves the destination origin by the same
        // amount; srcY -2 and dstY 5 become srcY 0 and dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's far edges: its size plus the surface translation of the
        // source picture.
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

            // srcX + toDestX equals dstX, so the box starts no earlier than the placed source, and
            // the far edges stop where the source ends in destination coordinates.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // The mask index is relative to dstX, dstY and advances one int per pixel
                // alongside dstix.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    final int faDivR = ((mv >>> 16) & 0xff);
                    final int faDivG = ((mv >>> 8) & 0xff);
                    final int faDivB = ((mv) & 0xff);

                    // 0 * 255 is 0, so a nonzero mask channel gives 0 here and 255 after the next
                    // step, while a zero channel takes MAX_VALUE and ends at 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 * 255) / faDivB;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    final int fbDiv = 255;
                    // 255 times (255 - c) over 255 is exactly 255 - c, which stays within 0 to
                    // 255.
                    int fbR = (255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv;
                    int fbG = (255 * (255 -((mv >>> 8) & 0xff))) / fbDiv;
                    int fbB = (255 * (255 -(mv & 0xff))) / fbDiv;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Destination 200 with coverage 128 gives fb 127 and (25400 + 127) / 255 =
                    // 100; coverage 0 leaves the channel unchanged and coverage 255 clears it.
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
