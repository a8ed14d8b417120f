/*
 * Scales each color channel of an opaque 24-bit destination surface by the matching channel of a
 * component-alpha mask image, over the destination clip. The source picture supplies only its size
 * and surface translation, which trim each clip box; its pixels are not read. Each row is walked
 * with a destination index and a mask index that advance together, and results are written back in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtopReverse implements IComposer {

    /**
     * Mask whose pixel at row y - dstY, column x - dstX gives the weight for each channel; its top
     * byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ds = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuffer = ds.getBuffer();
        int[] surfaceRawStorage = (int[]) (dstBuffer.getRawStorage());
        int surfaceStride = dstBuffer.getStorageStride();

        int[] maskRgbData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves the destination origin by the same amount. For example,
        // srcY -2 with dstY 5 becomes 0 and 7, which drops the first two destination rows.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int maxSrcX = srcPicture.getDrawable().getWidth() + translation.x;
        int maxSrcY = srcPicture.getDrawable().getHeight() + translation.y;

        // Maps source coordinates to destination coordinates, used only to confine each box to the
        // source extent.
        int translationX = dstX - srcX;
        int translationY = dstY - srcY;

        // For each region
        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // Confine region
            if (x1 < srcX + translationX)
                x1 = srcX + translationX;
            if (y1 < srcY + translationY)
                y1 = srcY + translationY;
            // Boxes are clamped to the source's right and bottom edges, translation included; a
            // box left empty skips both loops.
            if (x2 > maxSrcX + translationX)
                x2 = maxSrcX + translationX;
            if (y2 > maxSrcY + translationY)
                y2 = maxSrcY + translationY;

            for (int y = y1; y < y2; y++) {
                int dstIndex = y * surfaceStride + x1;
                int maskIndex = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    int dr = surfaceRawStorage[dstIndex];

                    int mr = maskRgbData[maskIndex];

                    // Component-alpha mask: each color channel weights its own component
                    int ams1 = (mr >>> 16) & 0xff;
                    int ams2 = (mr >>> 8) & 0xff;
                    int ams3 = (mr) & 0xff;

                    // Rounded product of destination and mask: dst 200 with mask 128 gives (25600
                    // + 127) / 255 = 100. The largest case, 255 * 255 + 127, divides to 255, so no
                    // clamp is needed.
                    int temp = ((((dr >>> 16) & 0xff) * ams1) + 127) / 255;
                    int r = temp;
                    temp = ((((dr >>> 8) & 0xff) * ams2) + 127) / 255;
                    int g = temp;
                    temp = (((dr & 0xff) * ams3) + 127) / 255;
                    int b = temp;

                    // The result is written back with the top byte zero.
                    surfaceRawStorage[dstIndex] = (r << 16) | (g << 8) | b;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
