/*
 * Blends a source picture into a destination picture through a per-channel mask, one destination
 * clip box at a time, by writing straight into the destination's int pixel array. compose first
 * gets the raw arrays and strides of the destination, source and mask. It then moves negative
 * source offsets onto the destination and clamps each box to the source extent. Finally it walks
 * each box row by row with three indices that advance together. Each channel becomes mask*src +
 * (255-mask)*dst, rounded, and the destination's top byte is written as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtop implements IComposer {
    /**
     * Packed-int mask; its top byte is never read, and its bytes at bits 16, 8 and 0 weight the
     * pixel bytes at bits 0, 8 and 16.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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

        // BufferedImage.getData returns a copy of the raster, and the cast fails unless it is
        // int-backed; the mask stride is the image width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination, so reads start at source column
        // 0; srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, and the mask origin moves with it.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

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

            // Keeps the box inside the source span mapped into destination space; if it leaves dx1
            // >= dx2 or dy1 >= dy2, the loops below do nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Row start indices; the mask is addressed relative to (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbR, fbG, fbB;
                    int dr, dg, db;

                    //fbX = 1 - mask's X
                    fbR = 255 - ((mv >>> 16) & 0xff);
                    fbG = 255 - ((mv >>> 8) & 0xff);
                    fbB = 255 - (mv & 0xff);

                    //Dest = Src * mask's r/g/b + Dest * (1 - mask's r/g/b), per channel
                    dr = ((255 - fbR) * (sv & 0xff) + (dv & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;
                    dg = ((255 - fbG) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;
                    db = ((255 - fbB) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
