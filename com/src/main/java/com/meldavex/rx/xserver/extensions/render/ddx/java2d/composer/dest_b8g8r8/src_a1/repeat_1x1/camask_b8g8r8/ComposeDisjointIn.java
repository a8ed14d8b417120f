/*
 * Clears to zero every destination pixel inside the clip region, walking each box row by row over
 * the destination surface's int storage while stepping a matching index through the
 * component-alpha mask. Neither the source picture nor the mask value affects what is written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, /* ignored, repeat */
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        /* ignored, repeat */
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires the mask image to be backed by a DataBufferInt, and its width serves
        // as the row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is cleared.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            // Using the dx1/dx2/dy1/dy2 coordinates of the destination box, we now iterate over that area of the
            // destination surface and clear each pixel.

            int dx1 = box.getX1(); 
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {

                int dstix = (y) * dstStride + dx1;
                // The mask origin sits at (dstX, dstY) on the surface, so each box must lie within
                // the mask; otherwise the read below throws ArrayIndexOutOfBoundsException before
                // the pixel is cleared.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int mv = maskRawStorage[maskix];

                    // Writing 0 zeroes blue, green, red and the top byte alike, giving black.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
