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
 *      Operator:           OUT
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dstRGB = (1 - dstAlpha) * srcRGB
 *      dstAlpha = (1 - dstAlpha) * srcAlpha
 */
public class ComposeOut implements IComposer 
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
              // The casts require both buffers to store one pixel per int, so each stride counts
              // pixels.
              int[] dstStorage = (int[])dstBuffer.getRawStorage();
        final int dstStriding  = dstBuffer.getStorageStride();
        // get the source picture's drawable and buffer
              ISurfaceBuffer srcBuffer = srcDrawable.getBuffer();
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
            // Negative source offsets shift the destination. For example, srcX -4 and dstX 0
            // become srcX 0 and dstX 4.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source extent includes the picture's surface translation so it matches surface
        // coordinates.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        int transX = dstX - srcX;
        int transY = dstY - srcY;
        int srcix, dstix;
        int dstValue, srcValue, tmp;
        int dstAlpha, dstRed, dstGreen, dstBlue;
        int lowX, lowY, hiX, hiY;
        for(final Box dirtyBox : regionToDestDrawable)
            {
            lowX = dirtyBox.getX1();
            lowY = dirtyBox.getY1();
            hiX  = dirtyBox.getX2();
            hiY  = dirtyBox.getY2();
            // Each clip box is trimmed to the destination area the source covers. An empty box is
            // skipped.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // The source index maps the first destination column back through transX and
                // transY.
                srcix = ((y - transY) * srcStriding) + (lowX - transX);
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    srcValue = srcStorage[srcix];
                    dstValue = dstStorage[dstix];
                    // the source has no alpha, so the factor is 1 - destination alpha
                    dstAlpha = ((0xff) - (dstValue >>> 24));
                    // red is the low byte of the source
                    dstRed   = ((srcValue & 0xff) * dstAlpha + 0x7f) / 0xff;
                    // Each byte scaled by the factor is rounded to nearest by adding 0x7f before
                    // dividing by 0xff.
                    dstGreen = (((srcValue >>> 8) & 0xff) * dstAlpha + 0x7f) / 0xff;
                    dstBlue  = (((srcValue >>> 16) & 0xff) * dstAlpha + 0x7f) / 0xff;
                    // The factor also becomes the new alpha, because srcAlpha is 1.
                    tmp = (dstAlpha << 24) | (dstRed << 16) | (dstGreen << 8) | dstBlue;
                    dstStorage[dstix] = tmp;
                    srcix++;
                    dstix++;
                    }
                }
            }
        }


    } // class
