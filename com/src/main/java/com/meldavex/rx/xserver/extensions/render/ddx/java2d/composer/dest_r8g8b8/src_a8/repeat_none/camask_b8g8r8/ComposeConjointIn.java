/*
 * Writes zero to every destination pixel of an r8g8b8 surface that lies inside the clip region and
 * within the source's span in destination space. compose trims each clip box to that span, then
 * fills each row with 0, which clears red, green and blue. Source pixel values are not read. Only
 * the mask image is held between calls.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointIn implements IComposer
{
    /**
     * Mask image, stepped through per row from the adjusted dstX, dstY, with each row taken as
     * width ints.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region region, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = dstDrawable.getBuffer();
        int[] dstSurfaceStorage = (int[])buffer.getRawStorage();

        int dstStride = buffer.getStorageStride();

        int maskStride = maskImage.getWidth();
        int[] maskSurfaceStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();

        // Without a region the whole destination drawable is a candidate, still limited to the
        // source span below.
        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination start instead, e.g. srcX -3 and dstX 10
        // become 0 and 13, so clearing starts at x 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceToDrawable = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcMaxX = surfaceToDrawable.x + srcPicture.getDrawable().getWidth();
        int srcMaxY = surfaceToDrawable.y + srcPicture.getDrawable().getHeight();
        int dstToSrcX = dstX - srcX;
        int dstToSrcY = dstY - srcY;

        // loop through each box of the clipping region
        for (Box clipBox : region) {
            int x1 = clipBox.getX1();
            int y1 = clipBox.getY1();
            int x2 = clipBox.getX2();
            int y2 = clipBox.getY2();

            // Trim to the source span in destination space; a box that misses it gets an empty
            // range and nothing is cleared.
            if (x1 < srcX + dstToSrcX) {
                x1 = srcX + dstToSrcX;
            }
            if (y1 < srcY + dstToSrcY) {
                y1 = srcY + dstToSrcY;
            }
            if (x2 > srcMaxX + dstToSrcX) {
                x2 = srcMaxX + dstToSrcX;
            }
            if (y2 > srcMaxY + dstToSrcY) {
                y2 = srcMaxY + dstToSrcY;
            }

            for (int y = y1; y < y2; y++) {
                int dstIndex = (y * dstStride) + x1;
                int maskIndex = ((y-dstY) * maskStride) + x1-dstX;
                for (int x = x1; x < x2; x++) {
                    int maskVal = maskSurfaceStorage[maskIndex++];

                    // Zero red, green and blue with no alpha byte makes the pixel black.
                    dstSurfaceStorage[dstIndex++] = 0;
                }
            }
        }

    }
}
