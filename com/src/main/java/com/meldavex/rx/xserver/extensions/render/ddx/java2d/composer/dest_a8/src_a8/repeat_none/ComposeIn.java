/*
 * Multiplies each 8-bit destination alpha by the matching source alpha, in place, with rounding. A
 * negative source origin is moved to zero. Each destination clip box, or the drawable extent when
 * the clip is null, is trimmed to the translated source rectangle. Rows are then walked with
 * paired byte indexes. Pixels outside the trimmed boxes are not touched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.util.Iterator;

/**
 * Dca = Sa * Da
 */
public class ComposeIn implements IComposer {
    public ComposeIn() {
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // The cast requires byte-array storage; other storage types throw ClassCastException.
        byte[] dstRawStorage = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        buffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) buffer.getRawStorage();
        int srcStride = buffer.getStorageStride();

        // With no clip, the full drawable extent is composed as one region.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to zero and the destination origin shifted to match.
        // For example, srcX -4 with dstX 6 becomes srcX 0 with dstX 10.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        int da, x, y, srcix, dstix;
        int x1, y1, x2, y2, toDestX, toDestY;

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding this offset maps a source coordinate to a destination coordinate.
        toDestX = dstX - srcX;
        toDestY = dstY - srcY;

        Iterator<Box> it = dstClipOnSurface.iterator();
        while (it.hasNext()) {

            Box box = it.next();

            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();

            // clamp the clip box to the source area in destination coordinates
            if (x1 < srcX + toDestX)
                x1 = srcX + toDestX;

            if (y1 < srcY + toDestY)
                y1 = srcY + toDestY;

            // If trimming inverts the box, the loops below run zero times.
            if (x2 > srcX2 + toDestX)
                x2 = srcX2 + toDestX;

            if (y2 > srcY2 + toDestY)
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {

                // One byte per pixel, so the source index is row times stride plus the destination
                // column mapped back.
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;

                for (x = x1; x < x2; x++) {
                    int sa = srcRawStorage[srcix];
                    da = dstRawStorage[dstix];
                    // Both bytes are masked because Java bytes are signed. Worked case: sa 128 and
                    // da 200 give (25600+127)/255 = 100. The 0x7F rounds the divide by 255 to the
                    // nearest value, and the product divided by 255 never exceeds 255.
                    da = (((sa & 0xFF) * ((da) & 0xFF)) + 0x7F) / 255;
                    dstRawStorage[dstix] = (byte)da;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
