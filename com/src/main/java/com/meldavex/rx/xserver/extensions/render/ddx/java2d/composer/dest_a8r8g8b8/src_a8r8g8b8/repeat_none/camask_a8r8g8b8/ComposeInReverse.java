/*
 * Multiplies each channel of an A8R8G8B8 destination surface by the matching channel of an
 * A8R8G8B8 mask, scaled so that 255 stands for 1. The mask is fixed at construction. The source
 * picture supplies only the bounds of the area written, and none of its pixels are read. compose
 * walks each clip box, trims it to the source extent moved into destination space, then rewrites
 * the destination int array in place, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage =  (int []) surfaceBuffer.getRawStorage() ;
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast throws ClassCastException unless the mask is backed by a DataBufferInt; the
        // mask width is used as its row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip the whole destination drawable is composed
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount: srcX -3 with
        // dstX 10 becomes srcX 0, dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

        // Maps source coordinates to destination coordinates: with srcX 2, dstX 10, width 50 and
        // no translation it is 8, so boxes are trimmed to x in [10, 58).
        int toDestX = dstX - srcX;
        int toDestY = dstY  - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source bounds translated into destination space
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


            // If trimming leaves dy1 >= dy2 or dx1 >= dx2, the loops write nothing for that box.
            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1 ;
                // Mask pixel (0,0) lines up with dstX/dstY after any shift, so the mask must span
                // the trimmed area or this index runs past its array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX) ;

                for (int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel factors from the component-alpha mask
                    int fbA = (mv >>> 24) ;
                    int fbR = ((mv >>> 16) & 0xFF) ;
                    int fbG = ((mv >>>  8) & 0xFF) ;
                    int fbB = ((mv) & 0xFF) ;

                    int da, dr, dg, db;

                    // Adding 127 rounds to nearest: 200 under mask 128 gives (25600+127)/255 =
                    // 100, and 255 under 255 stays 255. Results never exceed 255, so no clamp is
                    // needed.
                    da = ((((dv>>>24))    *fbA + 127) / 255);
                    dr = ((((dv>>>16)&0xFF)*fbR + 127) / 255) ;
                    dg = ((((dv>>> 8)&0xFF)*fbG + 127) / 255) ;
                    db = ((((dv)&0xFF)*fbB + 127) / 255) ;

                    // Repacks the channels in the same alpha, red, green, blue bit order they were
                    // read in, overwriting the destination pixel.
                    dstRawStorage[dstix] = (da<<24) |
                            (dr<<16) |
                            (dg<<8) |
                            db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
