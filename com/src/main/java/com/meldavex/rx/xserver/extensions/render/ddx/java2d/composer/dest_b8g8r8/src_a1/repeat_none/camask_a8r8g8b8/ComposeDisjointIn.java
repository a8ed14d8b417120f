/*
 * Sets to zero each pixel of a B8G8R8 destination surface that lies inside both the clip region
 * and the source picture's extent mapped into destination coordinates. The compose method gets the
 * destination's int storage and stride, uses the drawable's extents as the clip when none is
 * given, and moves negative source offsets onto the destination. It then walks each clip box row
 * by row. Source pixel values are never read; the source only bounds the area.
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

public class ComposeDisjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The source-to-destination offset stays the same while the lower bound rises: srcX -3 and
        // dstX 10 become srcX 0 and dstX 13, so toDestX stays 13 and boxes are clamped at 13
        // instead of 10.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source drawable's size plus its surface translation gives its right and bottom edges
        // in surface coordinates.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        final int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box outside the mapped source area ends up with dx1 >= dx2 or dy1 >= dy2, so its
            // loops run zero times.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the adjusted dstX and dstY, so mask pixel (0,0) lines
                // up with that point.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    final int mv = maskRawStorage[maskix];

                    // Zero clears all three channels and the top byte.
                    dstRawStorage[dstix] = 0x00000000;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
