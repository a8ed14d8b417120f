/*
 * Writes every clipped pixel of a 24-bit destination, whose red sits in the low byte, from one
 * source pixel scaled per channel by a factor taken from a component-alpha mask. compose reads the
 * first element of the source storage once and copies the mask pixels out of maskImage. It then
 * walks each box of the clip row by row, moving the destination and mask indices together. The
 * mask is addressed relative to dstX and dstY. srcX and srcY play no part in the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {


    /**
     * Mask with one int per pixel. Its width is used as the mask row stride, and its raster must
     * be backed by a DataBufferInt or the cast below throws.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)   {

        /* Destination data */
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer  = surfaceOwner.getBuffer();
        final int dstRawStorage[]           = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                 = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer      = srcOwner.getBuffer();
        final int srcRawStorage[]           = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read, so the source acts as a single repeated pixel.
        final int sv                        = srcRawStorage[0];

        // BufferedImage.getData returns a copy of the raster, so this array is a snapshot taken
        // once per call.
        final int maskRawStorage[]          = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride                = maskImage.getWidth();

        // With no clip, the whole extent of the destination drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)  {
                int dstix = (y * dstStride) + dx1;
                // Mask row and column are the destination ones minus dstY and dstX, so every
                // clipped pixel must lie inside the mask or the index leaves the array.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; x++)  {
                    //  dr = sc * Fa, with Fa taken per channel from the mask

                    final int mv      = maskRawStorage[maskix];
                    final int faDivR  = mv & 0xff;
                    final int faDivG  = (mv >>> 8) & 0xff;
                    final int faDivB  = (mv >>> 16) & 0xff;

                    int faR           = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG           = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB           = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

                    // For m from 1 to 254, 65025/m is at least 256, and m=255 gives exactly 255.
                    // m=0 gives Integer.MAX_VALUE. So each factor ends up 0; for example, m=128
                    // gives 508, which becomes 0.
                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;

                    final int dr      = (((sv >>> 16) & 0xff) * faR + 127) / 255;
                    final int dg      = (((sv >>> 8) & 0xff) * faG + 127) / 255;
                    final int db      = ((sv & 0xff) * faB + 127) / 255;

                    // Source red from bits 16..23 goes to the low byte and source blue to bits
                    // 16..23. The top byte is written as 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
