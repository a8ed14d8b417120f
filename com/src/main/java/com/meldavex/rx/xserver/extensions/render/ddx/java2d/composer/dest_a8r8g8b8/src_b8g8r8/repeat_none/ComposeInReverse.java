/*
 * Rewrites each destination pixel in a clip region with the same alpha, red, green and blue it
 * already holds. compose turns negative source offsets into a shift of the destination origin. It
 * then narrows each box of the region to the area the translated source would cover and walks it
 * row by row over the destination's int storage. The source picture is used only for its size and
 * surface translation, and its pixels are never read.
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
 *      Operator:           IN Reverse
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dst = srcAlpha * dst
 *      the source has no alpha, so the destination keeps its value
 */
public class ComposeInReverse implements IComposer 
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
              // Destination storage is treated as one packed int per pixel, with the stride
              // counted in ints.
              int[] dstStorage = (int[])dstBuffer.getRawStorage();
        final int dstStriding  = dstBuffer.getStorageStride();
        // make sure we have a clip region, default it to the entire drawable
        Region regionToDestDrawable = dstClipOnSurface;
        if (regionToDestDrawable == null)
            {
            // A null clip means the whole destination drawable.
            regionToDestDrawable = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
            }
        // if the source offsets are negative shift the destination
        if (srcX < 0)
            {
            // The destination shifts by as much as the source offset was below zero, so the
            // mapping between the two is unchanged.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These limits only bound the area processed; no source pixel is fetched.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        // The translation places the source area on the destination, and the clamps below use it.
        int transX = dstX - srcX;
        int transY = dstY - srcY;
        int dstix;
        int dstValue, tmp;
        int dstAlpha, dstRed, dstGreen, dstBlue;
        int lowX, lowY, hiX, hiY;
        for(final Box dirtyBox : regionToDestDrawable)
            {
            lowX = dirtyBox.getX1();
            lowY = dirtyBox.getY1();
            hiX  = dirtyBox.getX2();
            hiY  = dirtyBox.getY2();
            // Only the part of the box that the translated source covers is touched. A box outside
            // it leaves the loops empty.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // Each row starts at its first clamped column and advances one int per pixel.
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    dstValue = dstStorage[dstix];
                    // Unpacking and repacking puts every byte back where it was, so 0x80FF2010 is
                    // written back as 0x80FF2010.
                    dstAlpha = (dstValue >>> 24);
                    dstRed   = (dstValue >>> 16) & 0xff;
                    dstGreen = (dstValue >>> 8) & 0xff;
                    dstBlue  = dstValue & 0xff;
                    tmp = (dstAlpha << 24) | (dstRed << 16) | (dstGreen << 8) | dstBlue;
                    dstStorage[dstix] = tmp;
                    dstix++;
                    }
                }
            }
        }


    } // class
