/*
 * Sets every destination pixel covered by both the clip region and the translated source area to
 * zero, which is transparent black. compose uses the source picture only for its size and surface
 * translation. After turning negative source offsets into a shift of the destination origin, it
 * clips each region box to the source's extent and clears it row by row in the destination's int
 * storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Composer for:
 *      Operator:           OUT Reverse
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dst = (1 - srcAlpha) * dst
 *      the source has no alpha, so the destination is cleared
 */
public class ComposeOutReverse implements IComposer 
    {


/*****************************************************************************************
 *
 * Compose to a surface using this composer.
 *
 ****************************************************************************************/
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            final Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY)
        {
        // get my drawable and surface buffer
        final IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
              ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
              // One packed int per pixel is assumed, and the stride counts ints.
              int[] dstStorage = (int[])dstBuffer.getRawStorage();
        final int dstStriding  = dstBuffer.getStorageStride();
        // make sure we have a clip region, default it to the entire drawable
        Region regionToDestDrawable = dstClipOnSurface;
        if (regionToDestDrawable == null)
            {
            // Without a clip, the whole destination drawable is a candidate for clearing.
            regionToDestDrawable = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
            }
        // if the source offsets are negative shift the destination
        if (srcX < 0)
            {
            // For example, srcX -4 with dstX 0 becomes srcX 0 with dstX 4, so the cleared area
            // starts four columns right.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The translation is added so the limits match the destination's surface coordinates.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        // The translation places the source rectangle on the destination, and the box is clamped
        // to it.
        int transX = dstX - srcX;
        int transY = dstY - srcY;
        int dstix;
        int lowX, lowY, hiX, hiY;
        for(final Box dirtyBox : regionToDestDrawable)
            {
            lowX = dirtyBox.getX1();
            lowY = dirtyBox.getY1();
            hiX  = dirtyBox.getX2();
            hiY  = dirtyBox.getY2();
            // Only pixels under the translated source are cleared. A box beyond it clears nothing,
            // because the loop bounds cross.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // This is the index of the row's first clamped pixel in the destination storage.
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    // Zero clears alpha and all color channels together.
                    dstStorage[dstix] = 0;
                    dstix++;
                    }
                }
            }
        }


    } // class
