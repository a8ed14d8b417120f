/*
 * Combines each source pixel with the destination inside the destination clip. The source factor
 * is built from the source alpha, and the destination factor is 255 minus that alpha. compose gets
 * both int[] buffers and strides, substitutes the destination extents for a null clip and moves
 * negative source offsets onto the destination. It then narrows each clip box to the source's
 * footprint and walks the rows with paired running indices. Each result channel is rounded and
 * clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX; srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // Source factor, clamped to 255; a transparent source yields the maximum.
                    final int faDiv = (sv >>> 24);
                    // Because alpha is at most 255, 65025 / alpha is never below 255, so after the
                    // clamp fa is 255 for every alpha; e.g. alpha 128 gives 508, which is clamped
                    // to 255. The zero check keeps the divide from failing.
                    int fa = (faDiv == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDiv);
                    if (fa > 255) fa = 255;

                    final int fbDiv = 255;
                    // With a divisor of 255, 255 * alpha / 255 is exactly alpha, so fb is 255
                    // minus alpha, e.g. 127 at alpha 128.
                    final int fb = 255 - (255 * (sv >>> 24) / fbDiv);

                    // Red 200 over destination 100 at alpha 128 gives (200 * 255 + 100 * 127 +
                    // 127) / 255 = 250. The clamp is needed since both weights can be large; alpha
                    // 0 with both channels at 255 gives 510.
                    int dr = ((((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb + 127) / 255);
                    if (dr > 255) dr = 255;

                    int dg = ((((sv >>>  8) & 0xff) * fa + ((dv >>>  8) & 0xff) * fb + 127) / 255);
                    if (dg > 255) dg = 255;

                    int db = ((((sv       ) & 0xff) * fa + ((dv       ) & 0xff) * fb + 127) / 255);
                    if (db > 255) db = 255;

                    // The packed pixel has a zero top byte, as only three channel bytes are
                    // shifted in.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
