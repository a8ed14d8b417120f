package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composer that writes only the scaled solid source, weighted by the mask. The destination pixels
 * under the clip are overwritten without being read.
 */
public class ComposeDisjointIn implements IComposer
{

    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, since compose casts its buffer. Its origin is
     * placed at dstX, dstY on the destination.
     */
    public ComposeDisjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * Apply the following Composition algorithm for each pixel.
     *
     *
     *  Fa  = max(1-(1-Da)/Sa, 0) for each of the red, green and blue components of the alpha mask
     *  Fb  = 0
     *
     *         [ Rs * Mr * Fa  +  0]
     *  Rr  =  [ Gs * Mg * Fa  +  0]
     *         [ Bs * Mb * Fa  +  0]
     *
     *
     */

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Surface to be composed is assumed to always pick first pixel,
        // as these are solid and we are only supporting ubyte 4 solid colors
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        // Mask - R8G8B8
        DataBufferInt maskBufferInt = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = maskBufferInt.getData();
        // The mask row length is taken as its width, so mask scanlines must carry no padding.
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null) {
            // With no clip, every pixel of the destination drawable is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                int dstix = ((y) * dstStride) + (dx1);
                // The mask origin sits at dstX, dstY. A box pixel outside the mask gives an index
                // out of range and throws ArrayIndexOutOfBoundsException.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8)  & 0xff);
                    int faDivB = (mv          & 0xff);

                    /*
                     * Quotient for each of the Red, Green and Blue components.
                     * A zero divisor yields the largest value.
                     */
                    int faR = (faDivR) == 0 ? Integer.MAX_VALUE : (0 / (faDivR));
                    int faG = (faDivG) == 0 ? Integer.MAX_VALUE : (0 / (faDivG));;
                    int faB = (faDivB) == 0 ? Integer.MAX_VALUE : (0 / (faDivB));;

                    // Fa = 0xff - quotient, never below 0
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // Expression for Red Component
                    int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) *faR + 0x7f)/255;

                    // Expression for Green Component
                    int dg = (((((sv >>> 8)  & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + 0x7f)/255;


                    // Expression for Blue Component
                    int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB + 0x7f)/255;

                    // Fa stays within 0..255, so each channel fits a byte without a clamp. 255 *
                    // 255 gives (65025 + 127) / 255 = 255. Source red comes from bits 16-23 and is
                    // written to the low byte, and the top byte is zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    // Both indices advance one int per pixel and are recomputed at the start of
                    // each row.
                    dstix ++;
                    maskix ++;
                }
            }
        }
    }
}
