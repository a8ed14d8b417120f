/*
 * Multiplies each destination color channel by the matching source channel over a clip region and
 * keeps the destination alpha. compose reads both pictures' raw int storage and turns negative
 * source offsets into a shift of the destination origin. It then walks each clip box, narrowed to
 * the source's extent, row by row. Source bytes are read as blue, green and red from high to low,
 * and each is paired with the same-named byte of the destination's a8r8g8b8 pixel. The source has
 * no alpha, so the alpha product reduces to the destination alpha.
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
 *      Operator:           IN For Component Alpha
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dstAlpha = srcAlpha * dstAlpha
 *      dstRGB = srcRGB * dstRGB
 */
public class ComposeInForCA implements IComposer 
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
              // One packed int per pixel is assumed, and the stride counts ints.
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
            // Shifting both origins together keeps the mapping. srcY -2 with dstY 5 becomes srcY 0
            // with dstY 7.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source extent includes its surface translation, so the clamps below compare in
        // surface coordinates.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        // A destination pixel at (x, y) reads the source pixel at (x - transX, y - transY).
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
            // Narrowing the box to the translated source area prevents reads past the source
            // storage. An empty intersection simply skips the loops.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // The source index starts at the row's first clamped column. Both indices then
                // advance by one per pixel.
                srcix = ((y - transY) * srcStriding) + (lowX - transX);
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    srcValue = srcStorage[srcix];
                    dstValue = dstStorage[dstix];
                    // The alpha byte is carried over unchanged; only the three color bytes are
                    // recomputed.
                    dstAlpha = (dstValue >>> 24);
                    // red, the low byte of the source
                    tmp = srcValue & 0xff;
                    // Each product of two bytes is then rounded into 0..255. Source red 255
                    // against destination red 80 gives (20400 + 127) / 255 = 80, so a full source
                    // channel leaves that destination channel as it was.
                    dstRed = (tmp * ((dstValue >>> 16) & 0xff) + 0x7f) / 0xff;
                    // green
                    tmp = (srcValue >>> 8) & 0xff;
                    dstGreen = (tmp * ((dstValue >>> 8) & 0xff) + 0x7f) / 0xff;
                    // blue, the high byte of the source
                    tmp = (srcValue >>> 16) & 0xff;
                    // Blue, the source's third byte, pairs with the destination's low byte.
                    dstBlue = (tmp * (dstValue & 0xff) + 0x7f) / 0xff;
                    tmp = (dstAlpha << 24) | (dstRed << 16) | (dstGreen << 8) | dstBlue;
                    dstStorage[dstix] = tmp;
                    srcix++;
                    dstix++;
                    }
                }
            }
        }


    } // class
