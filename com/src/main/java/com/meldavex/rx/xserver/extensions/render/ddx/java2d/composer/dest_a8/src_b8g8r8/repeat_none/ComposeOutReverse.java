/*
 * Clears to 0 every destination byte that lies both inside the clip and inside the source
 * rectangle placed at the destination offset. Neither the source's pixels nor the destination's
 * old bytes are read; the source contributes only its width, height and surface translation. The
 * clip falls back to the destination drawable's extents when none is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none;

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

public class ComposeOutReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source coordinates move the destination origin by the same amount, e.g. srcX
        // -5, dstX 0 becomes 0 and 5, so columns 0 to 4 are left alone.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Width plus translation gives the source's far edge; e.g. width 30, translation.x 0, srcX
        // 0, dstX 5 lets columns up to 34 be cleared.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        Iterator<Box> boxIterator = dstClipOnSurface.iterator();

        while (boxIterator.hasNext()) {
            Box box = boxIterator.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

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
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    // Each byte is set directly, so the result does not depend on the previous
                    // contents.
                    dstRawStorage[dstix] = 0;
                    ++dstix;
                }
            }
        }
    }
}
