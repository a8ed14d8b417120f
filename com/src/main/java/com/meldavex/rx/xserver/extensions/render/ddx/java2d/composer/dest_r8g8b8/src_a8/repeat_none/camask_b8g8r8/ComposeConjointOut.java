/*
 * Sets to 0 every destination int inside the destination clip after each box is cut to the source
 * rectangle placed at the destination offset. The clip defaults to the whole destination drawable,
 * a negative source offset moves the destination origin instead, and the source contributes only
 * its size and surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOut implements IComposer
{
    /**
     * Mask indexed per pixel from the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent is the candidate area, still cut to the
            // source rectangle below.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we do not read outside the bounds of the the src image
        // e.g. do not read (-x,-y)
        if (srcX < 0) {
            // Keeps source and destination aligned: srcY = -2 with dstY = 5 becomes srcY = 0, dstY
            // = 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges in source coordinates: width or height plus the source surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // SourceInvariant, so basicaly the src-pixel depends on the alpha-mask
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            //make sure we stay within the src rectangle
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
                // Row start in the destination array, with dstStride counted in ints.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];
                    // The whole pixel, top byte included, is written as 0.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
