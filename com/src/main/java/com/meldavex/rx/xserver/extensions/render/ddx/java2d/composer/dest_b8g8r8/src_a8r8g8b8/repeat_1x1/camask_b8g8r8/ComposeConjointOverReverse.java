/*
 * Adds one source pixel, scaled per channel by a factor taken from a component-alpha mask, to the
 * existing channels of a 24-bit destination whose red sits in the low byte, saturating each
 * channel at 255. compose reads the first element of the source storage once, copies the mask, and
 * then visits every box of the clip row by row. Within a row the destination and mask indices
 * advance together, and each destination pixel is read before it is overwritten in place. srcX and
 * srcY are not used.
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

public class ComposeConjointOverReverse implements IComposer {


    /**
     * Int-packed mask aligned with the destination at dstX, dstY. Its width serves as its row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        // Element 0 is the single source pixel reused at every position.
        final int sv                        = srcRawStorage[0];

        // getData copies the mask raster, and the copy is made once per call.
        final int maskRawStorage[]          = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride                = maskImage.getWidth();

        // A null clip stands for the full drawable extent.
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
                // Mask coordinates are the destination coordinates shifted back by dstX and dstY,
                // so the clip must stay inside the mask.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; x++)  {
                    //  dr = MIN (sc * Fa + dc, 1), with Fa taken per channel from the mask

                    final int dv = dstRawStorage[dstix];
                    final int mv  = maskRawStorage[maskix];

                    final int faDivR  = mv & 0xff;
                    final int faDivG  = (mv >>> 8) & 0xff;
                    final int faDivB  = (mv >>> 16) & 0xff;

                    // For every mask value the factor ends up 0: 0 maps to Integer.MAX_VALUE, 1 to
                    // 254 give quotients of 256 or more, and 255 gives 255, which then becomes
                    // 255-255.
                    int faR           = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG           = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB           = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;

                    // The destination term is multiplied by 255, giving it a factor of 1. With fa
                    // 0 the sum is 255*dc+127, which divides back to dc; for example, dc=100 gives
                    // 25627/255 = 100.
                    int dr = (((sv >>> 16) & 0xff) * faR + (255 * (dv & 0xff)) + 127)/ 255;
                    // The cap matters only when both terms are large, since their sum divided by
                    // 255 can reach 510.
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = ((((sv >>> 8) & 0xff) * faG + (255 * ((dv >>> 8) & 0xff))) + 127)/ 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((((sv & 0xff) * faB) + (255 * ((dv >>> 16) & 0xff))) + 127)/ 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // The source red byte is read from bits 16..23 and written to the low byte,
                    // and blue the other way round. The alpha byte is cleared.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
