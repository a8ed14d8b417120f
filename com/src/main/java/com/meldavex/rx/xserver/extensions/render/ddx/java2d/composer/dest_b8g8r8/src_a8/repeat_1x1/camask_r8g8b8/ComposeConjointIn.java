/*
 * Sets every destination pixel inside the clip to zero by walking the clip boxes row by row over
 * the int-packed destination buffer. When no clip is given, a region covering the destination
 * drawable's extents is built first, so the whole drawable is cleared. For each pixel a mask word
 * is read at the same position shifted by dstX and dstY. The written value is always 0, so the
 * source and mask contents do not change the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composing a CA mask
 */
public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires the mask image to be backed by a DataBufferInt; any other buffer type
        // throws ClassCastException.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        //loop through destination clip region
        if (dstClipOnSurface == null) {
            //we need at least a clip to run the below algorithm
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y*dstStride) + dx1;
                // Example: y=7, dstY=2, dx1=10, dstX=4 and maskStride=20 give 5*20+6 = 106. The
                // box must lie inside the mask, or the read below throws.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);//matching position in the mask
                for (int x = dx1; x < dx2; x++) {
                    final int mv = maskRawStorage[maskix];
                    dstRawStorage[dstix] = 0;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
