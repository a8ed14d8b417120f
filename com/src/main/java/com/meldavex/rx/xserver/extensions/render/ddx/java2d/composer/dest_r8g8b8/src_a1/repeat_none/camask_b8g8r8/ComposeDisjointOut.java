/*
 * Clears to zero every destination pixel that lies inside both the clip region and the source
 * picture's extent placed at the destination origin, whatever the source bits or mask values are.
 * compose first gets the destination's int storage and stride and uses the whole drawable as the
 * clip when none is given. It then moves a negative source origin into the destination offset and
 * walks each clip box row by row, after trimming the box to the source rectangle mapped into
 * destination space.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Disjoint Out
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask pixels are looked up relative to the destination origin (dstX, dstY), one int per
     * pixel, with the image width as the row stride.
     */
    private final BufferedImage maskImage;

    /**
     *
     * @param maskImage component-alpha mask backed by an int raster, red in the low byte
     */
    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is shifted into the destination offset: srcX = -3 with dstX = 5
        // becomes srcX = 0 with dstX = 8, so the first written column lines up with source column
        // 0.
        if (srcX < 0) { // ensure positive coordinates
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) { // ensure positive coordinates
            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates, so srcX + toDestX always equals the
        // adjusted dstX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is trimmed to the source rectangle in destination space. With dstX = 10,
            // srcX = 4, a source width of 20 and no translation, dx1 is raised to at least 10 and
            // dx2 is capped at 26. A box left with dx1 >= dx2 runs no rows.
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
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    final int mv = maskRawStorage[maskix];

                    // disjoint out: the covered pixels are always cleared
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
