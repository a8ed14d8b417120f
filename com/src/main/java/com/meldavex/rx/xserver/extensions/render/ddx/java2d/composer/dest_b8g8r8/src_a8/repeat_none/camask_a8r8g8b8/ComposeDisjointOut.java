/*
 * Zeroes destination pixels in a 32-bit surface wherever the clip region overlaps the source
 * rectangle placed at the destination offset. compose first defaults a missing clip to the
 * drawable extents and moves any negative source origin onto the destination offset. It then
 * narrows each region box to the source span and writes zero to every covered pixel, stepping a
 * mask index in step with the destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_a8r8g8b8;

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
 *
 * dst is cleared within the composed area
 *
 */
public class ComposeDisjointOut implements IComposer {

    /**
     * Read through its DataBufferInt, so the image must hold int pixels; its width serves as the
     * mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to zero and the destination origin shifts by the same
        // amount: srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so source column 0 still lands
        // on column 13.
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

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes are narrowed to the source span mapped through toDestX. With dstX 13, srcX 0,
            // width 20 and no translation, a box spanning 0..40 becomes 13..33.
            if (dx1 < (srcX + toDestX)) {

                dx1 = srcX + toDestX;
            }

            if (dy1 < (srcY + toDestY)) {

                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX)) {

                dx2 = srcX2 + toDestX;
            }

            if (dy2 > (srcY2 + toDestY)) {

                dy2 = srcY2 + toDestY;
            }

            // A box entirely outside that span ends with dy1 >= dy2 or dx1 >= dx2, so its loops
            // write nothing.
            for (int y = dy1; y < dy2; y++) {

                int dstix = y * dstStride + dx1;

                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    int mv = maskRawStorage[maskix];

                    final int dstPixelDest = 0;

                    // Every covered pixel gets 0, whatever the mask holds.
                    dstRawStorage[dstix] = dstPixelDest;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
