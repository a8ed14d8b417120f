/*
 * Scales each destination pixel by the inverse of a per-channel mask, without reading any source
 * pixel data. compose takes the destination surface's int storage and the mask raster. It clamps
 * each clip box to the source picture's extent mapped into destination space, then walks the box
 * row by row with one running destination index and one running mask index. Each channel becomes
 * (d * (255 - m) + 127) / 255, and the packed result has its top byte cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Operation: Xor
 * Components: rgb
 * Source pixel: r8g8b8
 * Destination pixel: b8g8r8
 * Composers relations: src_<SourcePixel>.repeat_<Repeat>.camask_<MaskPixel>
 */

public class ComposeXor implements IComposer {

    /**
     * Mask read with red in bits 16-23 and blue in bits 0-7; the DataBufferInt cast in compose
     * requires an int-backed image.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // convert null clip to drawable extents
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // clamp negative source origin, shifting the destination accordingly
        if (srcX < 0) {
            // Example: srcX = -3 with dstX = 10 becomes srcX = 0 and dstX = 13, which also moves
            // the mask origin.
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
        int toDestY = dstY - srcY;

        // iterate through all clip areas
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source extent in destination space; with srcX = 2, dstX = 10
            // (toDestX = 8) and srcX2 = 20, columns run from 10 to 28. A box that comes out empty
            // skips the loops.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            // compose operation
            for (int y=dy1; y<dy2; ++y) {
                int dstix = y * dstStride + dx1;
                // Mask rows and columns count from (dstX, dstY), so the composite's first pixel
                // reads mask index 0.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // calculate factors
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    int fbG = 255 - ((mv >>> 8) & 0xff);
                    int fbB = 255 - (mv & 0xff);

                    // Destination red in bits 0-7 pairs with mask red from bits 16-23; adding 127
                    // rounds to nearest, e.g. d = 100, fb = 128 gives (12800 + 127) / 255 = 50.
                    int dr = (((dv & 0xff) * fbR + 127) / 255);
                    int dg = (((dv >>> 8  & 0xff) * fbG + 127) / 255);
                    int db = (((dv >>> 16 & 0xff) * fbB + 127) / 255);


                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
