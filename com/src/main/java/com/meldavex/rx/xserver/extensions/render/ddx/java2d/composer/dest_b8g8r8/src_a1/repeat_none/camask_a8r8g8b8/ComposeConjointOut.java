/*
 * Writes zero into every destination pixel that lies in both the destination clip and the source
 * extent. The source pixel data are never read; only the source drawable size, its surface
 * translation and the two origins decide which pixels are cleared. Boxes are trimmed the same way
 * as in a blending composer and walked row by row.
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

public class ComposeConjointOut implements IComposer {

    /**
     * Its raster must be backed by a DataBufferInt because of the cast in compose; its width gives
     * the mask row length.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = maskDataBuffer.getData();
        final int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent is used as the clip.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is clamped to 0 and the destination origin shifted by the same
        // amount, which narrows the cleared area: srcX -4 with dstX 0 gives a lower bound of 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // The right and bottom limits are the source drawable size plus the surface translation,
        // mapped to destination coordinates through toDestX and toDestY.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clip the box to the source extent in destination coordinates
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2 ; y++) {
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y - dstY)*maskStride) + (dx1-dstX);

                for (int x = dx1 ; x < dx2 ; x++) {
                    int mv = maskRawStorage[maskix];

                    // The cleared pixel has all 32 bits zero, with no blending against mask or
                    // source.
                    dstRawStorage[dstix] = 0;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
