/*
 * Blends source over destination per channel, using a component-alpha mask as the weight. compose
 * reads int storage from both surfaces and the mask raster, and clamps each clip box to the source
 * extent mapped into destination space. It then steps three indices in lockstep: source at (y -
 * toDestY, x - toDestX), destination at (y, x) and mask at (y - dstY, x - dstX). Each channel
 * becomes (m * s + (255 - m) * d + 127) / 255, written back with the top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Operation: Atop
 * Components: rgb
 * Source pixel: r8g8b8
 * Destination pixel: b8g8r8
 * Composers relations: src_<SourcePixel>.repeat_<Repeat>.camask_<MaskPixel>
 */

public class ComposeAtop implements IComposer {

    /**
     * Mask read as b8g8r8, red in bits 0-7 and blue in bits 16-23, matching the destination; it
     * must be int-backed for the DataBufferInt cast.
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
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // convert null clip to drawable extents
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp negative source origin, shifting the destination accordingly
        if (srcX < 0) {
            // Example: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13, shifting the mask origin
            // too.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // get surface translation
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // get src picture extents
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // prepare for calculation
        int toDestX = dstX - srcX;
        // Adding toDestX to a source column gives its destination column; srcX = 2, dstX = 10
        // gives 8.
        int toDestY = dstY - srcY;

        // iterate through all clip areas
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A clamped box may come out empty, in which case the row and column loops skip it.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            // compose operation
            for (int y=dy1; y<dy2; ++y) {
                // With toDestX = 8, destination column 10 reads source column 2 on the matching
                // source row.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // calculate factors
                    int fbR = 255 - (mv & 0xff);
                    int fbG = 255 - ((mv >>> 8) & 0xff);
                    int fbB = 255 - ((mv >>> 16) & 0xff);

                    // The source term is weighted by the mask. Example: s = 200, d = 100 and
                    // mask 0 give (0 + 25500 + 127) / 255 = 100.
                    int dr = (((mv & 0xff) * ((sv >>> 16) & 0xff) + (dv & 0xff) * fbR + 127) / 255);
                    // Mask 255 gives (255 * s + 127) / 255 = s, so full coverage copies the source
                    // channel.
                    if (dr > 0xff) dr = 0xff;
                    int dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255);
                    if (dg > 0xff) dg = 0xff;
                    int db = ((((mv >>> 16) & 0xff) * (sv  & 0xff) + ((dv >>> 16) & 0xff) * fbB + 127) / 255);
                    if (db > 0xff) db = 0xff;


                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
