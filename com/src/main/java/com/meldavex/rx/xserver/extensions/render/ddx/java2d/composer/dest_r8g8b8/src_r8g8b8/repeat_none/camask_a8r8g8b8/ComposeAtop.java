/*
 * Blends an opaque 24-bit source into an opaque 24-bit destination surface one channel at a time,
 * weighted by a component-alpha mask image given at construction. compose walks each box of the
 * destination clip and trims it to the area the source covers once it is shifted into destination
 * space. For each row it sets up matching indexes into the source, destination and mask int
 * arrays, and advances all three together per pixel. Results go back into the destination array in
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

/**
 * Atop operator for an opaque r8g8b8 source onto an opaque r8g8b8 destination through a
 * component-alpha mask, with no source repeat. Each channel becomes (mask * src + (255 - mask) *
 * dst + 127) / 255.
 */
public class ComposeAtop implements IComposer {

    /**
     * Mask positioned in destination space: its row 0, column 0 sits at (dstX, dstY). Each pixel's
     * red, green and blue bytes weight that channel, and its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ds = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable ss = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer dstBuffer = ds.getBuffer();
        // Pixels are packed as 0xRRGGBB ints in rows of surfaceStride entries, so pixel (x, y) is
        // at y * surfaceStride + x.
        int[] surfaceRawStorage = (int[]) (dstBuffer.getRawStorage());
        int surfaceStride = dstBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = ss.getBuffer();
        int[] srcRawStorage = (int[]) (srcBuffer.getRawStorage());
        int srcStride = srcBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster, so the mask is only read here; its
        // row length is taken to be the image width.
        int[] maskRgbData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole extent of the destination drawable is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to zero and the destination origin is moved by the
        // same amount. For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13, which skips
        // the first three destination columns.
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

        // Adding these to a source coordinate gives its destination coordinate. The shift above
        // leaves them unchanged because both origins move together: 10 - (-3) and 13 - 0 are both
        // 13.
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
            // The source's right and bottom edges, with the source's surface translation added and
            // then mapped into destination space, bound the box. If trimming leaves x1 >= x2 or y1
            // >= y2, the loops below run zero times.
            if (x2 > maxSrcX + translationX)
                x2 = maxSrcX + translationX;
            if (y2 > maxSrcY + translationY)
                y2 = maxSrcY + translationY;

            for (int y = y1; y < y2; y++) {
                int srcIndex = (y - translationY) * srcStride + (x1 - translationX);
                int dstIndex = y * surfaceStride + x1;
                // The mask is indexed from the adjusted destination origin, not from the source
                // position.
                int maskIndex = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++) {
                    int sr = srcRawStorage[srcIndex];
                    int dr = surfaceRawStorage[dstIndex];

                    int mr = maskRgbData[maskIndex];

                    // Component-alpha mask: each color channel weights its own component
                    int ams1 = (mr >>> 16) & 0xff;
                    int ams2 = (mr >>> 8) & 0xff;
                    int ams3 = (mr) & 0xff;
                    // Inverting gives each channel's destination weight, so mask 255 keeps only
                    // the source and mask 0 keeps only the destination.
                    ams1 = 255 - ams1;
                    ams2 = 255 - ams2;
                    ams3 = 255 - ams3;

                    // Adding 127 before dividing by 255 rounds to nearest. For example, src 200,
                    // dst 100 and mask 128 give ams 127 and (25600 + 12700 + 127) / 255 = 150.
                    int temp = (((mr >>> 16) & 0xff) * ((sr >>> 16) & 0xff) + ams1 * ((dr >>> 16) & 0xff) + 127) / 255;
                    // The source is weighted by the mask, so the sum stays within 255; the clamp
                    // only guards.
                    if (temp > 0xff)
                        temp = 0xff;
                    int r = temp;
                    temp = (((mr >>> 8) & 0xff) * ((sr >>> 8) & 0xff) + ams2 * ((dr >>> 8) & 0xff) + 127) / 255;
                    if (temp > 0xff)
                        temp = 0xff;
                    int g = temp;
                    temp = (((mr) & 0xff) * ((sr) & 0xff) + ams3 * ((dr) & 0xff) + 127) / 255;
                    if (temp > 0xff)
                        temp = 0xff;
                    int b = temp;
                    // Channels are repacked with the top byte written as zero.
                    surfaceRawStorage[dstIndex] = (r << 16) | (g << 8) | b;

                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
