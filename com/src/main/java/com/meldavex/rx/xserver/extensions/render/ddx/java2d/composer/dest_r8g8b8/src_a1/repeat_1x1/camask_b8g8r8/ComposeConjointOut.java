/*
 * Writes zero to every destination pixel within the clip, so the result never depends on the
 * source picture or the mask values. compose gets the destination int buffer and stride, reads the
 * mask image's int data, and uses the drawable extents as the clip when none is passed. Each box
 * is then filled row by row. The mask index still advances alongside the destination index, with
 * the mask origin placed at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
    /**
     * Mask image; its width doubles as the stride between its rows.
     */
    private final BufferedImage maskImage;


    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        //if we don't have a destination clip, assume the entire destination
        //drawable extent
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents()
            );
        }

        //Loop over every spanline and compose it
        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            //iterate over the spanline
            for (int y = dy1; y < dy2; y++) {
                // Row start in the destination buffer; dx2 and dy2 are exclusive bounds.
                int dstix = (y * dstStride) + dx1;
                // Example: dstX=3, dstY=4, maskStride=16, y=6, dx1=5 gives maskix 2*16+2=34. Boxes
                // must lie within the mask area at that offset, or the read below throws.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];
                    
					// the result is always cleared
					dstRawStorage[dstix] = 0;

                }
            }
        }
    }

}
