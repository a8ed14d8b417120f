/*
 * Copies source pixels into the destination as fully opaque a8r8g8b8 values inside a clip region,
 * because a source with no alpha fully covers what lies below. compose reads both pictures' int
 * storage and turns negative source offsets into a shift of the destination origin. It then clips
 * each region box to the translated source area and copies it row by row. Destination pixels are
 * overwritten without being read.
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
 *      Operator:           OVER
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dstRGB = srcRGB + (1 - srcAlpha) * dstRGB
 *      dstAlpha = srcAlpha + (1 - srcAlpha) * dstAlpha
 *      the source has no alpha, so it is copied as opaque
 */
public class ComposeOver implements IComposer 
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
        final IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
              ISurfaceBuffer dstBuffer = dstDrawable.getBuffer();
              int[] dstStorage = (int[])dstBuffer.getRawStorage();
        final int dstStriding  = dstBuffer.getStorageStride();
        // get the source picture's drawable and buffer
              ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
              // The source is read as one int per pixel, with the stride counted in ints.
              int[] srcStorage = (int[])srcBuffer.getRawStorage();
        final int srcStriding  = srcBuffer.getStorageStride();
        // make sure we have a clip region, default it to the entire drawable
        Region regionToDestDrawable = dstClipOnSurface;
        if (regionToDestDrawable == null)
            {
            regionToDestDrawable = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
            }
        // if the source offsets are negative shift the destination
        if (srcX < 0)
            {
            // Moving both origins by the same amount keeps the pixel mapping. The source columns
            // left of zero are skipped.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source limits include its surface translation, so the clamps compare in surface
        // coordinates.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        // Destination column x copies from source column x - transX, and row y copies from source
        // row y - transY.
        int transX = dstX - srcX;
        int transY = dstY - srcY;
        int srcix, dstix;
        int srcValue, tmp;
        int srcRed, srcGreen, srcBlue;
        int lowX, lowY, hiX, hiY;
        for(final Box dirtyBox : regionToDestDrawable)
            {
            lowX = dirtyBox.getX1();
            lowY = dirtyBox.getY1();
            hiX  = dirtyBox.getX2();
            hiY  = dirtyBox.getY2();
            // Clamping to the translated source area keeps every source index in range. An empty
            // intersection copies nothing.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // Both indices start at the row's first clamped column and advance together.
                srcix = ((y - transY) * srcStriding) + (lowX - transX);
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    srcValue = srcStorage[srcix];
                    // Source bytes run blue, green, red from high to low, so the low byte is red.
                    srcRed   = srcValue & 0xff;
                    srcGreen = (srcValue >>> 8) & 0xff;
                    srcBlue  = (srcValue >>> 16) & 0xff;

                    // Alpha is forced to 0xff, and red and blue trade places. For example, source
                    // 0x00102030 gives red 0x30, green 0x20 and blue 0x10, and is stored as
                    // 0xFF302010.
                    tmp=0xff000000;
                    tmp=tmp|(srcRed<<16);
                    tmp=tmp|(srcGreen<<8);
                    tmp=tmp|srcBlue;

                    dstStorage[dstix] = tmp;
                    srcix++;
                    dstix++;
                    }
                }
            }
        }


    } // class
