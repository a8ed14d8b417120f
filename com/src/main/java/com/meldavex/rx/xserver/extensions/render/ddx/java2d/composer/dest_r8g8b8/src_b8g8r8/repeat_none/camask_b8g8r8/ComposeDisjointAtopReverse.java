package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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
 * composites with repeat set to NONE.
 */
public class ComposeDisjointAtopReverse  implements IComposer {
    private final BufferedImage maskImage;

    /**
     * Holds the component-alpha mask; its ints are b8g8r8 with red in the low byte.
     */
    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Blends per channel into the destination surface in place, within the clip. Every written
     * pixel has 0 in its top byte.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {


        /*
         * Optimized routines are written for 8-bit rendering as it is considered the primary use-case.
         * They are also written for raw-access underlying storage.
         */

        /*
         * Currently explicitly tied to Java Surfaces.
         */
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        /*
         * Fetch the surface / dest buffer properties.
         */
        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        // Throws ClassCastException unless the storage is an int array with one pixel per element.
        int dstBuffer[] = (int[]) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();


        /*
         * Fetch the src buffer properties.
         */
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcBuffer2[] = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        /*
         * Fetch the data buffer for the mask image.  The data buffer must be an INT array.
         */
        int maskBuffer[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken to be exactly the image width apart.
        int maskStride = maskImage.getWidth();

        /*
         * Update clip if null.
         */
        if (dstClipOnSurface == null) {
            // A null clip means the whole destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /*
         * Fold the source and dest negative offsets into each other.
         * If the source has negative offsets, then the dest
         * offset is shifted by the source offset, and the source
         * offset is set to zero.
         */
        if (srcX < 0) {
            // Example: srcX -2 and dstX 9 become srcX 0 and dstX 11. toDestX is 11 before and
            // after, so the mapping holds.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        /*
         * Keep track of any src translation.  This gives us the box size of
         * the src surface in "picture" space.  This accounts for wide and tall pictures whose
         * representative data is packed into the top left corner.
         */
        Point tl = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcRightEdge = srcPicture.getDrawable().getWidth() + tl.x;
        int srcBottomEdge = srcPicture.getDrawable().getHeight() + tl.y;

        /*
         * We don't iterate of the src region.  We iterate over the
         * subset of the "picture space" intersected with the clip.  This is because
         * we don't want to re-render surface destinations when the src picture is separated into multiple portions.
         */
        int toDestX = dstX - srcX;
        // Source (sx, sy) maps to dest (sx + toDestX, sy + toDestY). The clamps and the three
        // indexes depend on this.
        int toDestY = dstY - srcY;

        for (Box rect : dstClipOnSurface) {
            int x1 = rect.getX1();
            int y1 = rect.getY1();
            int x2 = rect.getX2();
            int y2 = rect.getY2();

            /*
             * Update the rects to lie within the src and dest domains.
             * This ensures that they'll never over-write the destination.
             */
            if (x1 < srcX + toDestX)
                x1 = srcX + toDestX;
            if (y1 < srcY + toDestY)
                y1 = srcY + toDestY;
            if (x2 > srcRightEdge + toDestX)
                x2 = srcRightEdge + toDestX;
            if (y2 > srcBottomEdge + toDestY)
                y2 = srcBottomEdge + toDestY;

            // A box clamped to x1 >= x2 or y1 >= y2 writes nothing.
            for (int y = y1; y < y2; y++) {
                /*
                 * Use i and j as indexes into the scanline buffers.
                 */
                int i = (y - toDestY) * srcStride + (x1 - toDestX);
                // Boxes are in surface coordinates, so j needs no translation.
                int j = y * dstStride + x1;
                // Mask (0,0) lines up with the folded dstX, dstY. A mask not covering the clipped
                // area makes this read throw.
                int mi = (y - dstY) * maskStride + (x1 - dstX);

                for (int x = x1; x < x2; x++, i++, j++, mi++) {
                    int srcPixel = srcBuffer2[i];
                    int dstPixel = dstBuffer[j];
                    int maskPixel = maskBuffer[mi];

                    // Source and mask keep red in the low byte; the dest keeps red in bits 16-23.
                    int ra = maskPixel & 0xFF;
                    int ga = (maskPixel >>> 8) & 0xFF;
                    int ba = (maskPixel >>> 16) & 0xFF;

                    // Source factor is 255 where the mask channel is 0, otherwise 0.
                    int raPre = ra == 0 ? 0x7fffffff : 0 / ra;
                    int gaPre = ga == 0 ? 0x7fffffff : 0 / ga;
                    int baPre = ba == 0 ? 0x7fffffff : 0 / ba;

                    // For any nonzero ra, 0 / ra is 0 and stays 0. For ra 0, the sentinel is above
                    // 255 and becomes 255.
                    raPre = raPre > 255 ? 255 : raPre;
                    gaPre = gaPre > 255 ? 255 : gaPre;
                    baPre = baPre > 255 ? 255 : baPre;

                    // Exact division, so this is 255 - m, never above 255.
                    int rb = (255 * (255-(maskPixel & 0xFF))) / 255;
                    int gb = (255 * (255-((maskPixel >>> 8) & 0xFF))) / 255;
                    int bb = (255 * (255-((maskPixel >>> 16) & 0xFF))) / 255;

                    // 255 - (255 - m) leaves rb as the mask channel itself: mask 128 keeps 128/255
                    // of the dest.
                    rb = rb > 255 ? 0 : 255 - rb;
                    gb = gb > 255 ? 0 : 255 - gb;
                    bb = bb > 255 ? 0 : 255 - bb;

                    // Dest 200 with mask 128 and source factor 0 gives (200*128 + 127) / 255 =
                    // 100. Mask 0 gives source factor 255 and dest factor 0, so the source channel
                    // comes through unchanged.
                    int r = ((srcPixel & 0xFF) * raPre + (dstPixel >>> 16 & 0xFF) * rb + 127) / 255;
                    if (r > 255)
                        r = 255;
                    int g = ((srcPixel >>> 8 & 0xFF) * gaPre + (dstPixel >>> 8 & 0xFF) * gb + 127) / 255;
                    if (g > 255)
                        g = 255;
                    int b = ((srcPixel >>> 16 & 0xFF) * baPre + (dstPixel & 0xFF) * bb + 127) / 255;
                    if (b > 255)
                        b = 255;

                    // Packs as r8g8b8 with a zero top byte.
                    dstBuffer[j] = r << 16 | g << 8 | b;


                }

            }

        }
    }
}
