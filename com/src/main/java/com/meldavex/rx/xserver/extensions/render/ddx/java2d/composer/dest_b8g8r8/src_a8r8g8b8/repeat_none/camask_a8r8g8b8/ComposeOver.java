/*
 * Adds the full source color to the destination scaled by 255 minus the mask, per channel, and
 * caps each result at 255. compose gathers the destination, source and mask arrays with their
 * strides, clips each box of the destination clip to the source rectangle moved into destination
 * space, and walks the rows with three indices that advance together. The mask only weights the
 * destination term; the source term always carries factor 255. Source bits 16-23 meet destination
 * bits 0-7 and source bits 0-7 meet destination bits 16-23. Results are packed back in that
 * destination order with a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOver implements IComposer {

    /**
     * Read-only mask of packed ints with one factor per channel in its low three bytes; its rows
     * are spaced by its width.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // TODO: handle int extraction for mask better
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Moving a negative source origin to zero and shifting the destination origin by the same
        // amount keeps source and destination pixels paired.
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        if (srcY < 0) { dstY -= srcY; srcY = 0; }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
// TODO: handle mask right on (x,y)
            for (int y = dy1; y < dy2; ++y) {
// TODO: handle mask right on (x,y)
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // (sa, sr, sg, sb)
                    // (da, dr, dg, db)
                    int fbR = 255 - ((mv >>> 16) & 0x000000FF);
                    int fbG = 255 - ((mv >>> 8) & 0x000000FF);
                    int fbB = 255 - ((mv) & 0x000000FF);

                    // Worked: source 100, destination 200 and mask 128 give fb 127 and (25500 +
                    // 25400 + 127) / 255 = 200. With mask 0 the sum comes to 300 and is capped at
                    // 255.
                    int dr = (255 * ((sv >>> 16) & 0x000000FF) + (dv & 0x000000FF) * fbR + 127) / 255; if (dr > 255) { dr = 255; }
                    int dg = (255 * ((sv >>> 8) & 0x000000FF) + ((dv >>> 8) & 0x000000FF) * fbG + 127) / 255; if (dg > 255) { dg = 255; }
                    int db = (255 * ((sv) & 0x000000FF) + ((dv >>> 16) & 0x000000FF) * fbB + 127) / 255; if (db > 255) { db = 255; }
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }

}
