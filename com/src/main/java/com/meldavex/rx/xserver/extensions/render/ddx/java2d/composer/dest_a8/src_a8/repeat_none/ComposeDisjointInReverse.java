/*
 * Rewrites an 8-bit alpha destination in place, scaling each byte by the disjoint in-reverse
 * factor worked out from the source and destination alphas. A negative source origin is first
 * moved to zero. Each destination clip box is then trimmed to the source rectangle mapped into
 * destination coordinates. Rows are walked with one index into each raw byte array, and the two
 * indexes advance together. Pixels outside the trimmed boxes keep their values.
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
 * Dca = Da * Qb;
 * Qb = 1 - (1 - Sa)/Da;
 * (1 - Sa)/Da > 1 ? 0.0 : Qb
 */
public class ComposeDisjointInReverse implements IComposer {
    public ComposeDisjointInReverse() {
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // The cast requires byte-array storage; any other storage type throws ClassCastException
        // before a pixel is written.
        byte[] dstRawStorage = (byte[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();

        buffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) buffer.getRawStorage();
        int srcStride = buffer.getStorageStride();

        // With no clip given, the drawable's whole extent is used as a single region.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to zero and the destination origin shifted by the same
        // amount. For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, so the columns
        // before the source start are skipped.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        int da, sa, fb, x, y, srcix, dstix;
        int x1, y1, x2, y2, toDestX, toDestY;

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding this offset maps a source coordinate to its destination coordinate; the row loop
        // subtracts it again to find the source byte.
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

            // If trimming leaves x2 <= x1 or y2 <= y1, the loops below run zero times for this
            // box.
            if (x2 > srcX2 + toDestX)
                x2 = srcX2 + toDestX;

            if (y2 > srcY2 + toDestY)
                y2 = srcY2 + toDestY;

            for (y = y1; y < y2; y++) {
                srcix = (y - toDestY) * srcStride + (x1 - toDestX);
                dstix = y * dstStride + x1;

                for (x = x1; x < x2; x++) {
                    sa = srcRawStorage[srcix];
                    da = dstRawStorage[dstix];

                    // Java bytes are signed, so each value is masked to 0..255. A zero destination
                    // alpha yields Integer.MAX_VALUE, which lands in the zero-factor branch below
                    // and stores 0.
                    int vdiv = (da & 0xff);
                    fb = vdiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sa & 0xff)) / vdiv);
                    // Worked case: sa 128 and da 200 give 255*127/200 = 161, so fb = 94 and the
                    // stored value is (200*94+127)/255 = 74. A source alpha of 255 gives fb 255
                    // and leaves da as it was.
                    fb = (fb > 255) ? 0 : 255 - fb;

                    // Adding 0x7F before dividing by 255 rounds to the nearest value instead of
                    // truncating.
                    da = ((da & 0xFF) * fb + 0x7F) / 255;
                    dstRawStorage[dstix] = (byte)da;

                    srcix++;
                    dstix++;
                }
            }
        }
    }
}
