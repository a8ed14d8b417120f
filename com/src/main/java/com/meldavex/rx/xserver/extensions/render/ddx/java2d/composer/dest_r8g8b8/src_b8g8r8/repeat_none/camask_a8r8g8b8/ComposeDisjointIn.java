/*
 * Multiplies each channel of a b8g8r8 source pixel by the matching channel of an a8r8g8b8 mask and
 * stores the product as an r8g8b8 destination pixel, replacing what was there. compose turns a
 * null clip into the destination's extents and moves negative source offsets onto the destination
 * offset. It then narrows each clip box to the area the source covers and walks that box row by
 * row, with source, destination and mask indices advancing together.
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

public class ComposeDisjointIn implements IComposer {
    /**
     * Pixel (0, 0) of this mask pairs with destination pixel (dstX, dstY). compose casts its data
     * buffer to DataBufferInt, so the raster must be backed by ints.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        //Destination
        ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        // Each pixel is one int and the stride counts ints, so pixel (x, y) sits at y * stride +
        // x.
        int []dstDataBuffer = (int[]) dstBuffer.getRawStorage();
        int dstStride       = dstBuffer.getStorageStride();
        //==========

        //Source
        ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
        int []srcDataBuffer = (int[]) srcBuffer.getRawStorage();
        int srcStride       = srcBuffer.getStorageStride();
        //==========

        //Mask
        int []maskDataBuffer = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride       = maskImage.getWidth();
        //==========

        //If clip is null use destination surface size
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //============


        //Negative source x: shift destination instead
        if (srcX < 0) {
            // The destination shifts by the same amount, so source and destination stay in step:
            // srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13.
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
        // These are the source's right and bottom edges, moved by the surface translation. Adding
        // srcToDSrcX below puts them in destination coordinates.
        int     srcToDMaxX          = srcPicture.getDrawable().getWidth()  + surfaceTranslation.x;
        int     srcToDMaxY          = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        //Source to destination translation
        int srcToDSrcX = dstX - srcX;
        // Adding this offset to a source coordinate gives its destination coordinate; srcX = 0 and
        // dstX = 13 give 13.
        int srcToDSrcY = dstY - srcY;

        for (Box clipBox: dstClipOnSurface) {
            int     sMinX = clipBox.getX1();
            int     sMinY = clipBox.getY1();
            int     sMaxX = clipBox.getX2();
            int     sMaxY = clipBox.getY2();

            //BEGIN
            //Source to destination clipping
            if (sMinX < srcX + srcToDSrcX) {
                // After the four clamps the box lies inside both the clip and the source. A box
                // that misses the source ends with min at or past max, so the loops write nothing.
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
                // The source and mask indices come from the destination position. The source index
                // subtracts the offset, and the mask index is taken relative to dstX and dstY
                // rather than the surface origin.
                int srcIdx      = ((y - srcToDSrcY) * srcStride) + (sMinX - srcToDSrcX);
                int dstIdx      = (y * dstStride)     +  sMinX;
                int maskIdx     = ((y - dstY) * maskStride) + (sMinX - dstX);

                for (int x = sMinX; x < sMaxX; ++x) {
                    final int           src;
                    final int           mask;
                    final int           faDivR;
                    final int           faDivG;
                    final int           faDivB;
                    int                 faR;
                    int                 faG;
                    int                 faB;
                    final int 		    result;
                    final int		    dcr;
                    final int		    dcg;
                    final int		    dcb;

                    src  = srcDataBuffer[srcIdx++];
                    mask = maskDataBuffer[maskIdx++];

                    faDivR = (mask >>> 16) & 0xFF;
                    faDivG = (mask >>> 8 ) & 0xFF;
                    faDivB =  mask         & 0xFF;

                    // disjoint_in: destination has no alpha, so (1 - dest alpha) is 0
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    // Those two cases become 0 and 255. The multiply below turns them into 0 or
                    // the mask channel itself, so each factor ends equal to its mask channel.
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // source is b8g8r8: red is in the low byte
                    dcr = ((src & 0xFF) * faR + 127) / 255;
                    dcg = (((src >>> 8) & 0xFF) * faG + 127) / 255;
                    dcb = (((src >>> 16) & 0xFF) * faB + 127) / 255;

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
