/*
 * Walks the same clipped area as its sibling composers and reads the mask pixel at each position,
 * but writes every destination pixel back from its own red, green and blue bytes. As a result,
 * only bits 24-31 change, being cleared to 0. The source's pixel data is never read; the source
 * drawable supplies only its size and surface translation. The constructor stores the mask for
 * each compose call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Provides support for compositing operation.
 */
public class ComposeConjointOverReverse
        implements IComposer {


    /**
     * Mask.
     */
    private final BufferedImage maskImage;


    /**
     * Construct class, injected mask used for further composition.
     *
     * @param maskImage mask
     */
    public ComposeConjointOverReverse(BufferedImage maskImage) {
        // The mask must be backed by a DataBufferInt, since compose casts its buffer on every
        // call.
        this.maskImage = maskImage;
    }

    /* {@inheritDoc} */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage must be an int array with one pixel per int, addressed at y *
        // stride + x.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            // With no clip, the destination drawable's full extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is clamped to 0 and the destination origin is shifted to keep
        // the two aligned: srcX -1 with dstX 0 becomes 0 and 1.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's width and height plus its surface translation give the far edges that limit
        // each box.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // These offsets make srcX + toDestX equal dstX, so each box is cut to start at or after
        // the destination origin.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limit source
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // If the limits leave dx1 >= dx2 or dy1 >= dy2, the box is skipped.
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask origin sits at (dstX, dstY), and its width serves as the row stride.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Source alpha fractions
                    int faDivR = (mv & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = ((mv >>> 16) & 0xff);
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0xff * 0xff) / faDivB;

                    // Limit to 0
                    if (faR > 0xff) {
                        faR =  0;
                    }
                    else {
                        faR = 0xff - faR;
                    }
                    if (faG > 0xff) {
                        faG = 0;
                    }
                    else {
                        faG = 0xff - faG;
                    }
                    if (faB > 0xff) {
                        faB = 0;
                    }
                    else {
                        faB = 0xff - faB;
                    }

                    //  Destination with full intensity
                    int dr = (dv >>> 16) & 0xff;
                    int dg = (dv >>> 8) & 0xff;
                    int db = dv & 0xff;


                    // The result equals dv & 0xFFFFFF.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
