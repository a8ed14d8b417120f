/*
 * Zeroes every destination pixel that lies both inside the destination clip and inside the source
 * picture's extent, once that extent is moved into destination space by the request offsets. A
 * caller builds the composer with an a8r8g8b8 mask image and then calls compose. That method
 * writes straight into the destination surface's int array, one 32-bit word per pixel, addressed
 * by row stride. The source picture gives only its size and surface translation here; none of its
 * pixels are read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Performs Render.CompositePicture - RenderPictOpConjointOut
 */
public class ComposeConjointOut implements IComposer {

    /**
     * The raster must be int-backed: compose casts its data buffer to DataBufferInt and treats the
     * image width as the row stride. Mask pixel (0,0) lines up with destination point (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;

    /**
     Stores CA mask data in the image's raster.

     Stored pixel data:
     Alpha: the coverage; equivalent to (coverage[R], coverage[G], coverage[B])
     Red: component-alpha coverage channel
     Green: component-alpha coverage channel
     Blue: component-alpha coverage channel
     */
    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY
    ) {
        // The destination buffer must be backed by an int array, or the cast below throws; its
        // stride is counted in ints per row.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster, so these ints are a snapshot of the
        // mask taken once per call.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //TODO: we should probably use the dest region set on the graphics clip, if it exists.
        Region dstClipOnSurface2 = dstClipOnSurface;
        // With no clip supplied, the destination drawable's full extents act as the clip.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip the source and update the dest to match
        if(srcX < 0) {
            // A negative source origin is moved to zero and the destination origin is shifted by
            // the same amount. For example, srcX = -3 and dstX = 10 become srcX = 0 and dstX = 13,
            // which skips the columns left of the source.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's far edges: its width and height plus the surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // The clamp above leaves this offset unchanged; in the example, 13 - 0 equals the original
        // 10 - (-3).
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface2) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Take source translations and/or region into account?
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // Each box is clamped to the source's start edge in destination space. If a box lies
            // wholly outside, dx1 >= dx2 or dy1 >= dy2 and the loops below run zero times.
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The row start index in the destination array; the mask index is taken relative
                // to the adjusted destination origin.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) { // 255 == 100%, 0 = 0

                    int mv = maskRawStorage[maskix];

                    // Writing zero clears all 32 bits of the word, including the top byte.
                    dstRawStorage[dstix] = 0;

                    dstix++;
                    maskix++;
                }

            }

        }
    }

}
