/*
 * Scales each destination pixel's red, green and blue by the source pixel's alpha inside the
 * destination clip, without reading the source colour channels. compose gets both int[] buffers
 * and strides and uses the destination extents when the clip is null. It moves negative source
 * offsets onto the destination and narrows each clip box to the source's footprint before walking
 * the rows with paired indices.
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

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY) {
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
            // Narrow the box to where the source lies on the destination. A box outside that area
            // ends with x1 >= x2 or y1 >= y2 and writes nothing.
            if (dx1 < (srcX + toDestX)) dx1 = (srcX + toDestX);
            if (dy1 < (srcY + toDestY)) dy1 = (srcY + toDestY);
            if (dx2 > (srcX2 + toDestX)) dx2 = (srcX2 + toDestX);
            if (dy2 > (srcY2 + toDestY)) dy2 = (srcY2 + toDestY);

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    // Alpha 0 turns the destination pixel black. Alpha 255 leaves it as it was,
                    // since (d * 255 + 127) / 255 = d.
                    int fb = (sv >>> 24);

                    // The +127 rounds to nearest: 200 at alpha 128 gives (25600 + 127) / 255 =
                    // 100. No clamp is needed because the largest result is (65025 + 127) / 255 =
                    // 255.
                    int dr = ((((dv >>> 16) & 0xff) * fb+127)/255);

                    int dg = ((((dv >>>  8) & 0xff) * fb+127)/255);

                    int db = ((((dv       ) & 0xff) * fb+127)/255);

                    // Only three channel bytes are packed, so the top byte of the written pixel is
                    // zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
