/*
 * Multiplies each source pixel's color by the destination's own alpha and writes the result over
 * the destination, inside a clip region. compose reads both pictures' raw int storage and turns
 * negative source offsets into a shift of the destination origin. It then walks every box of the
 * clip, shrinks the box to the area the source covers, and blends it row by row. The source's low
 * byte gives red and its third byte gives blue, so the channels are reordered into a8r8g8b8. The
 * destination alpha is kept, because the source counts as opaque.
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
 *      Operator:           IN
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 *
 *      dstRGB = dstAlpha * srcRGB
 *      dstAlpha = dstAlpha * srcAlpha
 */
public class ComposeIn implements IComposer 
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
              // The cast assumes one packed 32-bit int per pixel, so the stride is counted in
              // ints, not bytes.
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
            // Moving both origins by the same amount keeps the source-to-destination mapping. For
            // example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, which skips the three
            // source columns left of zero.
            dstX = dstX - srcX;
            srcX = 0;
            }
        if (srcY < 0)
            {
            dstY = dstY - srcY;
            srcY = 0;
            }
		Point srcXlateFromSurface = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The right and bottom source limits add the picture's translation on its surface, so they
        // sit in the same coordinates as the storage indices.
        final int srcW         = srcPicture.getDrawable().getWidth() + srcXlateFromSurface.x;
		final int srcH         = srcPicture.getDrawable().getHeight() + srcXlateFromSurface.y;

        // transX and transY map source coordinates to destination ones: destination column x reads
        // source column x - transX.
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
            // Clamping each box to the source extent keeps every read inside the source. A box
            // wholly outside ends up with low at or above high, so its loops run zero times.
            if (lowX < srcX + transX) lowX = srcX + transX;
            if (lowY < srcY + transY) lowY = srcY + transY;
            if (hiX  > srcW + transX) hiX  = srcW + transX;
            if (hiY  > srcH + transY) hiY  = srcH + transY;
            for (int y = lowY; y < hiY; y++)
                {
                // With y 20, transY 5 and srcStriding 64, the source row starts at index 15 * 64,
                // and the pixel is lowX - transX ints further on.
                srcix = ((y - transY) * srcStriding) + (lowX - transX);
                dstix = (y * dstStriding) + lowX;
                for (int x = lowX; x < hiX; x++)
                    {
                    srcValue = srcStorage[srcix];
                    dstValue = dstStorage[dstix];
                    // the source has no alpha, so the destination alpha is the factor
                    dstAlpha = (dstValue >>> 24);
                    // red is the low byte of the source
                    dstRed   = ((srcValue & 0xff) * dstAlpha + 0x7f) / 0xff;
                    // This is division by 255 rounded to nearest. Green 200 with alpha 128 gives
                    // (25600 + 127) / 255 = 100.
                    dstGreen = (((srcValue >>> 8) & 0xff) * dstAlpha + 0x7f) / 0xff;
                    dstBlue  = (((srcValue >>> 16) & 0xff) * dstAlpha + 0x7f) / 0xff;
                    tmp = (dstAlpha << 24) | (dstRed << 16) | (dstGreen << 8) | dstBlue;
                    dstStorage[dstix] = tmp;
                    srcix++;
                    dstix++;
                    }
                }
            }
        }


    } // class
