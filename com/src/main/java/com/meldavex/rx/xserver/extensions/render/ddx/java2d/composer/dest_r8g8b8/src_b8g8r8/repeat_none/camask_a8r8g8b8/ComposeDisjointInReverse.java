/*
 * Scales each channel of an r8g8b8 destination pixel in place by the matching channel of an
 * a8r8g8b8 mask. No source pixel is read; the source picture's size and surface translation only
 * bound the area that changes. Before that, compose turns a null clip into the destination extents
 * and moves negative source offsets onto the destination offset. Each narrowed clip box is then
 * walked row by row, with destination and mask indices advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointInReverse implements IComposer {
    /**
     * Pixel (0, 0) of this mask pairs with destination pixel (dstX, dstY). Its raster must be
     * int-backed for the DataBufferInt cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();

        //Destination
        ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        int []dstDataBuffer = (int[]) dstBuffer.getRawStorage();
        int dstStride       = dstBuffer.getStorageStride();
        //==========

        //Mask
        int []maskDataBuffer = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are packed at the image width, so the width serves as the stride.
        int maskStride       = maskImage.getWidth();
        //==========

        //If clip is null use destination surface size
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //============


        //Negative source x: shift destination instead
        if (srcX < 0) {
            // For example, srcX = -2, dstX = 5 becomes srcX = 0, dstX = 7, so the bounds below
            // still line up.
            dstX -= srcX;
            srcX = 0;
        }

        //Negative source y: shift destination instead
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        //============

        Point   surfaceTranslation  = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The translated source size limits which destination pixels change, even though no source
        // pixel is read.
        int     srcToDMaxX          = srcPicture.getDrawable().getWidth()  + surfaceTranslation.x;
        int     srcToDMaxY          = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        //Source to destination translation
        int srcToDSrcX = dstX - srcX;
        int srcToDSrcY = dstY - srcY;

        for (Box clipBox: dstClipOnSurface) {
            int     sMinX = clipBox.getX1();
            int     sMinY = clipBox.getY1();
            int     sMaxX = clipBox.getX2();
            int     sMaxY = clipBox.getY2();

            //BEGIN
            //Source to destination clipping
            if (sMinX < srcX + srcToDSrcX) {
                // The clamps keep the box inside the mapped source rectangle. A box outside it
                // ends empty, and the loops write nothing.
                sMinX = srcX + srcToDSrcX;
            }

            if (sMinY < srcY + srcToDSrcY) {
                sMinY = srcY + srcToDSrcY;
            }

            if (sMaxX > srcToDMaxX + srcToDSrcX) {
                sMaxX = srcToDMaxX + srcToDSrcX;
            }

            if (sMaxY > srcToDMaxY + srcToDSrcY) {
                sMaxY = srcToDMaxY + srcToDSrcY;
            }
            //END

            for (int y = sMinY; y < sMaxY; ++y) {
                int dstIdx      = (y * dstStride)     +  sMinX;
                // This index is taken relative to dstX and dstY, so the mask stays anchored at the
                // destination offset.
                int maskIdx     = ((y - dstY) * maskStride) + (sMinX - dstX);

                for (int x = sMinX; x < sMaxX; ++x) {
                    final int          dest;
                    final int          mask;
                    final int          fbDiv;
                    int                fbR;
                    int                fbG;
                    int                fbB;
                    final int 		   result;
                    final int		   dcr;
                    final int		   dcg;
                    final int		   dcb;

                    // This read does not advance dstIdx; the write below increments it, so the
                    // read and the write touch the same pixel.
                    dest = dstDataBuffer[dstIdx];
                    mask = maskDataBuffer[maskIdx++];

                    // disjoint_out factor from the mask
                    fbDiv = 255;
                    // 255 * (255 - m) / 255 is exactly 255 - m. The next step subtracts that from
                    // 255, so each factor ends equal to its mask channel m.
                    fbR = 255 * (255 - ((mask >>> 16) & 0xFF)) / 255;
                    fbG = 255 * (255 - ((mask >>> 8 ) & 0xFF)) / 255;
                    fbB = 255 * (255 - ( mask         & 0xFF)) / 255;

                    // disjoint_in_reverse
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Red 200 under mask 128 gives (25600 + 127) / 255 = 100, with the 127
                    // rounding to the nearest value.
                    dcr = (((dest >>> 16) & 0xFF) * fbR + 127) / 255;
                    dcg = (((dest >>> 8 ) & 0xFF) * fbG + 127) / 255;
                    dcb = (( dest         & 0xFF) * fbB + 127) / 255;

                    // end
                    result = (dcr << 16) | (dcg << 8) | dcb;
                    //END

                    //Assign pixel to surface data buffer
                    dstDataBuffer[dstIdx++] = result;
                }
            }
        }
    }
}
