/*
 * Reads the source, destination and mask at matching positions and replaces each destination pixel
 * with a per-channel weighted sum. compose turns a null clip into the destination extents and
 * moves negative source offsets onto the destination offset. It then narrows each clip box to
 * where the source lands and walks it row by row.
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

/**
 * Adds the b8g8r8 source, weighted by the mask channel, to the r8g8b8 destination, which is scaled
 * per channel by 255 minus the mask channel, then saturates at 255.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Mask pixel (0, 0) lines up with destination pixel (dstX, dstY). The DataBufferInt cast in
     * compose needs an int-backed raster.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        //Destination
        ISurfaceBuffer dstBuffer = dstDDXDrawable.getBuffer();
        int []dstDataBuffer = (int[]) dstBuffer.getRawStorage();
        // The stride counts ints, so pixel (x, y) is at y * stride + x.
        int dstStride       = dstBuffer.getStorageStride();
        //==========

        //Source
        ISurfaceBuffer srcBuffer = srcDDXDrawable.getBuffer();
        int []srcDataBuffer = (int[]) srcBuffer.getRawStorage();
        int srcStride       = srcBuffer.getStorageStride();
        //==========

        //Mask
        int []maskDataBuffer = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // Mask rows are packed at the image width, which serves as the stride.
        int maskStride       = maskImage.getWidth();
        //==========

        //If clip is null use destination surface size
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        //============


        //Negative source x: shift destination instead
        if (srcX < 0) {
            // For example, srcX = -5, dstX = 0 becomes srcX = 0, dstX = 5, so source reads start
            // at column zero.
            dstX -= srcX;
            srcX = 0;
        }

        //Negative source y: shift destination instead
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        //============

        Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the source's right and bottom edges plus the surface translation. Adding
        // srcToDSrcX maps them into destination space.
        int     srcToDMaxX       = srcPicture.getDrawable().getWidth() + surfaceTranslation.x;
        int     srcToDMaxY       = srcPicture.getDrawable().getHeight() + surfaceTranslation.y;

        //Source to destination translation
        int srcToDSrcX = dstX - srcX;
        // This offset converts a source x to a destination x; srcX = 0 and dstX = 5 give 5.
        int srcToDSrcY = dstY - srcY;

        for (Box clipBox: dstClipOnSurface) {
            int     sMinX = clipBox.getX1();
            int     sMinY = clipBox.getY1();
            int     sMaxX = clipBox.getX2();
            int     sMaxY = clipBox.getY2();

            //BEGIN
            //Source to destination clipping
            if (sMinX < srcX + srcToDSrcX) {
                // These clamps keep the box inside both the clip and the mapped source. A box that
                // misses the source ends empty, and the loops skip it.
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
                // The source and mask positions are derived from the destination position, with
                // the mask taken relative to dstX and dstY. All three indices step together.
                int srcIdx    = ((y - srcToDSrcY) * srcStride) + (sMinX - srcToDSrcX);
                int dstIdx    = (y * dstStride) + sMinX;
                int maskIdx   = ((y - dstY) * maskStride) + (sMinX - dstX);

                for (int x = sMinX; x < sMaxX; ++x) {
                    final int 		       src;

                    final int              dest;

                    final int              mask;

                    final int              fbDiv;
                    int                    fbR;
                    int                    fbG;
                    int                    fbB;
                    final int 		       result;
                    int		               dcr; //DestDisjointOver
                    int		               dcg; //DestDisjointOver
                    int		               dcb; //DestDisjointOver


                    src  = srcDataBuffer[srcIdx++];
                    // This read does not advance dstIdx; the write increments it, so the read and
                    // the write use the same pixel.
                    dest = dstDataBuffer[dstIdx];
                    mask = maskDataBuffer[maskIdx++];

                    // disjoint_out factor from the mask
                    fbDiv = 255;
                    // 255 * (255 - m) / 255 is exactly 255 - m, which is the destination weight.
                    fbR = 255 * (255 - ((mask >>> 16) & 0xFF)) / 255;
                    fbG = 255 * (255 - ((mask >>> 8 ) & 0xFF)) / 255;
                    fbB = 255 * (255 - ( mask         & 0xFF)) / 255;

                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // disjoint_over; source is b8g8r8: red is in the low byte
                    dcr = (((mask >>> 16) & 0xFF) * (src & 0xFF) + ((dest >>> 16) & 0xFF) * fbR + 127) / 255;
                    // With the two weights summing to 255, the quotient stays within 0 to 255. The
                    // check caps it at 255 so it fits in one byte.
                    if (dcr > 255) {
                        dcr = 255;
                    }

                    dcg = (((mask >>> 8 ) & 0xFF) * ((src >>> 8) & 0xFF) + ((dest >>> 8) & 0xFF) * fbG + 127) / 255;
                    if (dcg > 255) {
                        dcg = 255;
                    }

                    // Blue takes the source's high byte, since the source is b8g8r8.
                    dcb = (( mask         & 0xFF) * ((src >>> 16) & 0xFF) + (dest & 0xFF) * fbB + 127) / 255;
                    if (dcb > 255) {
                        dcb = 255;
                    }
                    // end

                    result = (dcr << 16) | (dcg << 8) | dcb;

                    //Assign pixel to surface data buffer
                    dstDataBuffer[dstIdx++] = result;
                }
            }
        }
    }
}
