/*
 * Sets to zero every destination pixel that lies in a clip box and inside the source rectangle
 * placed at dstX, dstY. Neither the source contents nor the mask values affect the outcome. Only
 * the source's width, height and surface translation are used, to bound the cleared area, and the
 * mask is read at the matching index.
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

public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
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

        // A null clip means the whole drawable extent.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets are clamped to zero and moved onto the destination origin; srcX
        // -4 and dstX 0 become srcX 0 and dstX 4, so the cleared area then starts at 4.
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

        // toDestX and toDestY map source coordinates onto the destination; with srcX and srcY at 0
        // they equal dstX and dstY.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limits the box to dstX up to srcX2 + toDestX and dstY up to srcY2 + toDestY; a box
            // entirely outside collapses and clears nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // The mask row index counts from dstY and the column from dstX.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int mv = maskRawStorage[maskix];

                    // Destination is always cleared
                    dstRawStorage[dstix] = 0x00000000;
                }
            }
        }
    }
}
