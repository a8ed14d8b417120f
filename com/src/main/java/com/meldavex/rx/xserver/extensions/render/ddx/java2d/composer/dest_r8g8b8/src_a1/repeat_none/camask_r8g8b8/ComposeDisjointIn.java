/*
 * Applies the Render DisjointIn operator for a one-bit source, a per-channel RGB mask and a 24-bit
 * RGB destination by setting every destination pixel inside the clipped source area to 0. The
 * source pixels are not read here. Only the source size and surface translation matter, through
 * the bounds that each clip box is clamped to.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
    public void compose(Picture srcPicture, Picture dstPicture, Region clip, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable drawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = drawable.getBuffer();
        int[] dstPixels = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskPixels = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip given: use the whole destination drawable
        if (clip == null) {
            // With no clip, the clear covers the drawable's extents, still cut down to the source
            // area.
            clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Translate to correct position
        if (srcX < 0) {
            // Moving dstX together with srcX keeps their difference, so clearing starts at the
            // destination column that maps to source column 0.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source bounds in local coordinates
        Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These exclusive edges limit the cleared area to where the source exists: a 10-pixel-wide
        // source with zero translation, srcX 0 and dstX 4 clears at most columns 4 to 13.
        int srcBoundsX = srcPicture.getDrawable().getWidth() + srcTranslation.x;
        int srcBoundsY = srcPicture.getDrawable().getHeight() + srcTranslation.y;

        int deltaDestToSrcX = dstX - srcX;
        int deltaDestToSrcY = dstY - srcY;

        // Calculate possible overlap
        for (Box box : clip) {
            // Apply clip
            int todoX1 = box.getX1();
            int todoY1 = box.getY1();
            int todoX2 = box.getX2();
            int todoY2 = box.getY2();

            // Apply source
            if (todoX1 < srcX + deltaDestToSrcX) {
                todoX1 = srcX + deltaDestToSrcX;
            }
            if (todoY1 < srcY + deltaDestToSrcY) {
                todoY1 = srcY + deltaDestToSrcY;
            }
            if (todoX2 > srcBoundsX + deltaDestToSrcX) {
                // If the clamped box is empty, with X2 at or before X1, nothing is cleared for it.
                todoX2 = srcBoundsX + deltaDestToSrcX;
            }
            if (todoY2 > srcBoundsY + deltaDestToSrcY) {
                todoY2 = srcBoundsY + deltaDestToSrcY;
            }

            // TODO Apply dst
            for (int y = todoY1; y < todoY2; y++) {
                int dstOffsetPerLine = (y) * dstStride;
                int maskOffsetPerLine = (y - dstY) * maskStride;
                // dstIdx walks the row from the box's left edge, one int per pixel.
                int dstIdx = dstOffsetPerLine + todoX1;
                int maskIdx = maskOffsetPerLine + (todoX1 - dstX);
                for (int x = todoX1; x < todoX2; x++) {
                    // Get the mask color on this pixel
                    int maskCol = maskPixels[maskIdx];
                    // DisjointIn: Fb = 0 and the source color is zero, so the result is black
                    dstPixels[dstIdx] = 0;
                    dstIdx++;
                    maskIdx++;
                }
            }
        }
    }
}
