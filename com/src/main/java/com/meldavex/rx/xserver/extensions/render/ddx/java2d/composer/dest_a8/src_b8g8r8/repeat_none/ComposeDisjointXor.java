/*
 * Sets every destination byte inside the clip to 255 minus its old value, through a blend formula
 * that treats the source alpha as a constant 255. The source's pixels are never read; only its
 * size and surface translation bound the area. compose resolves the clip and offsets once, then
 * trims each clip box to the mapped source rectangle and rewrites the 8-bit bytes in place, row by
 * row.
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

public class ComposeDisjointXor implements IComposer {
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

        // A negative source origin is folded into the destination, e.g. srcX -3, dstX 10 becomes 0
        // and 13, so the first written column is 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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

            // Clamp the box to the source span moved by toDest, e.g. srcX 5, dstX 20, width 50,
            // translation 0 allows columns 20 through 64; a box trimmed to nothing skips both
            // loops.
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
                    byte dv = dstRawStorage[dstix];

                    int faDiv = 255;
                    // With faDiv 255 this is 255 minus the destination byte, never above 255.
                    int fa = (faDiv * (255 - (dv & 0xFF))) / 255;

                    if (fa > 255) {
                        fa = 255;
                    }

                    int fbDiv = dv & 0xFF;
                    int fb;

                    // fb becomes 255 (via the clamp below) for a zero destination byte and 0
                    // otherwise.
                    if (fbDiv == 0) {
                        fb = Integer.MAX_VALUE;
                    } else {
                        fb = (0) / fbDiv;
                    }

                    if (fb > 255) {
                        fb = 255;
                    }
                    // Worked: dv 100 gives (255*155 + 0 + 127) / 255 = 155; dv 0 gives (65025 +
                    // 127) / 255 = 255.
                    int da = ((((255) * fa) + (((dv & 0xFF) * fb) + 0x7F)) / 255);

                    if (da > 255) {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                }
            }
        }
    }
}
