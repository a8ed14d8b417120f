/*
 * Adds an r8g8b8 source onto a b8g8r8 destination in place under a per-channel mask. The
 * destination channel always keeps full weight, while the source channel is added at weight 255
 * only where the mask channel is 0 and at weight 0 elsewhere. The result is rounded and clamped to
 * 255. compose clamps negative source offsets, defaults the clip to the destination drawable's
 * extents, trims each clip box to the source footprint and walks source, destination and mask
 * indices in step.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Saturate: Fa<b>Fa = min(1, (1-Da)/Sa)</b> Ba<b>Fb = 1</b>
 */
public class ComposeSaturate implements IComposer
{
    /**
     * Mask image, indexed from (dstX, dstY); it must span every destination pixel reached by the
     * trimmed boxes.
     */
    private final BufferedImage maskImage;


    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData copies the whole raster per call; the cast requires an int-backed image, and the
        // stride treats rows as exactly width ints.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable is composited via a region built from its
        // extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets are moved to 0 with an equal shift of the destination, keeping
        // each source pixel paired with the same destination pixel.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Right and bottom source limits: width and height plus the surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Destination = source + toDest; e.g. srcX = 0, dstX = 13 maps source column 5 to
        // destination column 18.
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source footprint in destination space; if it becomes empty, the
            // loops do nothing.
            if (dx1 < (srcX+toDestX)) dx1 = srcX+toDestX;
            if (dy1 < (srcY+toDestY)) dy1 = srcY+toDestY;
            if (dx2 > (srcX2+toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2+toDestY)) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                // Starting indices for this row: source via y - toDestY and dx1 - toDestX,
                // destination directly, mask from (dstX, dstY).
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x,++srcix,++dstix,++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv>>>(16)) & 0xff;
                    int faDivG = (mv>>>(8)) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // Zero divided by a nonzero mask channel is 0, so fa is 0 unless the channel
                    // is 0, where MAX_VALUE is clamped to 255 below.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0)/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0)/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0)/faDivB;

                    if (faR > 0xff) faR = 255;
                    if (faG > 0xff) faG = 255;
                    if (faB > 0xff) faB = 255;

                    // Source red is bits 16-23, destination red the low byte, and destination blue
                    // bits 16-23. With fa = 0 the result is (255d + 127)/255 = d; with fa = 255, s
                    // = 200 and d = 100 give 300, clamped to 255.
                    int dr = (((sv>>>(16)) & 0xff)*faR + 255*((dv) & 0xff) + 127) / 255;
                    if (dr > 0xff) dr = 255;
                    int dg = (((sv>>>(8)) & 0xff)*faG + 255*((dv>>>(8)) & 0xff) + 127) / 255;
                    if (dg > 0xff) dg = 255;
                    int db = (((sv) & 0xff)*faB + 255*((dv>>>(16)) & 0xff) + 127) / 255;
                    if (db > 0xff) db = 255;

                    // Repacks in destination order, blue high and red low, with the top byte 0.
                    int out = (db<<(16)) | (dg<<(8)) | (dr);
                    dstRawStorage[dstix] = out;
                }
            }
        }
    }
}
