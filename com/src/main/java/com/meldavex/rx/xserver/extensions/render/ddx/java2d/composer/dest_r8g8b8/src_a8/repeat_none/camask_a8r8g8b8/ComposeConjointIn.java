/*
 * Sets destination pixels to zero wherever the clip meets the source rectangle mapped onto the
 * destination. compose looks up the destination ints and the mask ints, and uses the drawable
 * extents when no clip is given. It then moves negative source offsets onto the destination and
 * limits each clip box to the source bounds. Only that geometry decides what changes: the written
 * value does not depend on the source alpha or on the mask.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointIn implements IComposer {
    /**
     * Mask image given at construction; compose indexes it by its width, relative to the shifted
     * destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        /*
		 * Prepare raw storage for quick access
		 */
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        /*
		 * Prepare mask storage for quick access
		 */
        int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();
          /*
		 * Check if there was no clip list
		 */
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
  		/*
		 * Translate negative coordinates to positive numbers
		 * by moving proportional amount to dest coords
		 */
        if (srcX < 0) {
            // Example: srcY -2 with dstY 5 gives srcY 0 and dstY 7, so the first source row lands
            // on destination row 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges: the drawable size plus its surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            /*
			 * Limit to source
			 */
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // When the clip and the source do not overlap, these clamps give dx1 >= dx2 or dy1 >=
            // dy2 and the box writes nothing.
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            /*
            The core alpha composition is here
            */
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];

                    // Every pixel reached here becomes 0, which is black RGB with a zero top byte,
                    // whatever the mask holds.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }
}
