/*
 * Clears to 0 every destination pixel that lies inside both the clip region and the source
 * picture's rectangle as placed on the destination, and leaves all other pixels as they were.
 * compose takes the destination's int pixels and row stride from its surface buffer, falls back to
 * the drawable's extents when no clip is given, moves a negative source origin onto the
 * destination, then cuts each clip box to the placed source and walks it row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
                        int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        // The stride counts ints per row, so pixel (x, y) sits at y * dstStride + x.
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        int maskStride = maskImage.getWidth();


        // Without a clip region, the drawable's whole extent is the area to clear.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0 and the destination origin moves by the same amount,
        // so srcX -3 with dstX 10 becomes 0 and 13, and toDestX stays 13.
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

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is cut to the source rectangle in destination space, and a box left with dx1
            // >= dx2 or dy1 >= dy2 is skipped by the loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) +  (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int mv = maskRawStorage[maskix];

                    // every covered destination pixel is cleared
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
