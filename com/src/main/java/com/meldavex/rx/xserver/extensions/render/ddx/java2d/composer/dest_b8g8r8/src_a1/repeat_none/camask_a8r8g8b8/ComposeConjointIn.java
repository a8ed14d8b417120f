/*
 * Writes zero to each destination pixel that lies inside both the clip and the source rectangle
 * mapped into destination space. compose uses the source picture only for its origin, size and
 * surface translation, and reads none of its pixels. The destination and mask indices step
 * together across each covered row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointIn implements IComposer {
    /**
     * Mask pixel (0, 0) corresponds to the adjusted destination origin (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the drawable's full extents are used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset pushes the destination origin right or down by the same amount,
        // so dstX - srcX does not change. For example, srcX = -4 and dstX = 6 become 0 and 10.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are cut to the source area in destination space; a box outside it produces an
            // empty range, and nothing in it is cleared.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; y++) {
                // Row start in the int array: y times the stride in ints, plus the first column.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1 - dstX);
                for (int x=dx1; x<dx2; x++) {
                    int mv = maskRawStorage[maskix];

                    // Every covered destination pixel is cleared.
                    dstRawStorage[dstix] = 0x00000000;

                    // Both indices advance one int per column, so the mask stays aligned with the
                    // destination across the row.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
