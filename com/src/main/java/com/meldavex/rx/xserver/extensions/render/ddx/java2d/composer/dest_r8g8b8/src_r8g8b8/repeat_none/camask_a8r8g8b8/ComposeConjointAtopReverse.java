/*
 * Blends an opaque 24-bit source into an opaque 24-bit destination surface channel by channel.
 * Factors come from a component-alpha mask: the source factor comes from 255 minus 65025 divided
 * by the mask, and the destination factor is the mask itself. compose confines each destination
 * clip box to the shifted source extent. It then walks each row with source, destination and mask
 * indexes advancing together, and writes clamped, rounded sums back in place.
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

public class ComposeConjointAtopReverse implements IComposer {

    /**
     * Mask positioned at (dstX, dstY) in destination space; its top byte is not read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ds = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable ss = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuffer = ds.getBuffer();
        int[] surfaceRawStorage = (int[]) (dstBuffer.getRawStorage());
        int surfaceStride = dstBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = ss.getBuffer();
        int[] srcRawStorage = (int[]) (srcBuffer.getRawStorage());
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData yields a copy of the mask raster, read row by row with the image
        // width as the stride.
        int[] maskRgbData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is zeroed and the destination origin moves with it. For
        // example, srcY -1 with dstY 4 gives 0 and 5.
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

        // Source-to-destination offset used to confine boxes and to index the source; the shift
        // above leaves it unchanged.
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
            // Clamps each box to the source's right and bottom edges, translation included. A box
            // that ends up empty runs no iterations.
            if (x2 > maxSrcX + translationX)
                x2 = maxSrcX + translationX;
            if (y2 > maxSrcY + translationY)
                y2 = maxSrcY + translationY;

            for (int y = y1; y < y2; y++) {
                int srcIndex = (y - translationY) * srcStride + (x1 - translationX);
                int dstIndex = y * surfaceStride + x1;
                // Mask offsets are taken from the adjusted destination origin.
                int maskIndex = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    int sr = srcRawStorage[srcIndex];
                    int dr = surfaceRawStorage[dstIndex];

                    int mr = maskRgbData[maskIndex];

                    // Component-alpha mask: each color channel weights its own component
                    int ams1 = (mr >>> 16) & 0xff;
                    int ams2 = (mr >>> 8) & 0xff;
                    int ams3 = (mr) & 0xff;

                    int fa1;
                    int fa2;
                    int fa3;
                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero,
                    // which the step below turns into factor 0.
                    if (ams1 == 0)
                        fa1 = Integer.MAX_VALUE;
                    else
                        fa1 = 0xff * 0xff / ams1;
                    if (ams2 == 0)
                        fa2 = Integer.MAX_VALUE;
                    else
                        fa2 = 0xff * 0xff / ams2;
                    if (ams3 == 0)
                        fa3 = Integer.MAX_VALUE;
                    else
                        fa3 = 0xff * 0xff / ams3;
                    // A quotient above 255 gives factor 0, otherwise the factor is 255 minus the
                    // quotient. Mask 128 gives 65025 / 128 = 508 and factor 0; mask 255 gives 255
                    // and factor 0.
                    if (fa1 > 0xff)
                        fa1 = 0;
                    else
                        fa1 = 0xff - fa1;
                    if (fa2 > 0xff)
                        fa2 = 0;
                    else
                        fa2 = 0xff - fa2;
                    if (fa3 > 0xff)
                        fa3 = 0;
                    else
                        fa3 = 0xff - fa3;

                    int fb1;
                    int fb2;
                    int fb3;
                    // Multiplying and dividing by 255 leaves fb equal to the mask channel, so mask
                    // 128 gives fb 128.
                    fb1 = 0xff * ((mr >>> 16) & 0xff) / 0xff;
                    if (fb1 > 0xff)
                        fb1 = 0xff;
                    fb2 = 0xff * ((mr >>> 8) & 0xff) / 0xff;
                    if (fb2 > 0xff)
                        fb2 = 0xff;
                    fb3 = 0xff * ((mr) & 0xff) / 0xff;
                    if (fb3 > 0xff)
                        fb3 = 0xff;

                    int temp;
                    // For example, src 200, dst 100 and mask 128 give fa 0 and fb 128, so (0 +
                    // 12800 + 127) / 255 = 50. The clamp caps the channel at 255.
                    temp = ((((sr >>> 16) & 0xff) * fa1) + (((dr >>> 16) & 0xff) * fb1) + 127) / 255;
                    if (temp > 0xff)
                        temp = 0xff;
                    int r = temp;
                    temp = ((((sr >>> 8) & 0xff) * fa2) + (((dr >>> 8) & 0xff) * fb2) + 127) / 255;
                    if (temp > 0xff)
                        temp = 0xff;
                    int g = temp;
                    temp = (((sr & 0xff) * fa3) + ((dr & 0xff) * fb3) + 127) / 255;
                    if (temp > 0xff)
                        temp = 0xff;
                    int b = temp;

                    // Channels are packed as 0xRRGGBB with the top byte zero and written in place.
                    surfaceRawStorage[dstIndex] = (r << 16) | (g << 8) | b;

                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
