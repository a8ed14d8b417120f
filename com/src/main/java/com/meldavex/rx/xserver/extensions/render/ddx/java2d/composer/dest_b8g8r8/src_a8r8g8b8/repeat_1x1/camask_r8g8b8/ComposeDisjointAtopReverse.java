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
 * Composer for a solid source and an R8G8B8 per-channel mask over a destination that packs blue in
 * bits 16-23 and red in the low byte. Each output channel blends the source, weighted by
 * the mask, and the existing destination channel.
 */
public class ComposeDisjointAtopReverse implements IComposer
{

    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, since compose casts its buffer. Its origin is
     * placed at dstX, dstY on the destination.
     */
    public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * Apply the following Composition algorithm for each pixel.
     *
     *
     *  Fa  = min((1-Da)/Sa, 1) for each of the red, green and blue components of the alpha mask
     *  Fb  = max(1-(1-Sa)/Da, 0) for each of the red, green and blue components of the alpha mask
     *
     *         [ Rs * Mr * Fa  +  Rd * Fb]
     *  Rr  =  [ Gs * Mg * Fa  +  Gd * Fb]
     *         [ Bs * Mb * Fa  +  Bd * Fb]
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
                // The mask origin sits at dstX, dstY, so every box pixel must fall inside the
                // mask. A pixel left of or above that origin gives a negative index and throws
                // ArrayIndexOutOfBoundsException.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8)  & 0xff);
                    int faDivB = (mv          & 0xff);

                    /*
                     * Fa for each of the Red, Green and Blue components.
                     * A zero divisor yields the largest value, which is clamped to 0xff below.
                     */
                    int faR = (faDivR) == 0 ? Integer.MAX_VALUE : (0 / (faDivR));
                    int faG = (faDivG) == 0 ? Integer.MAX_VALUE : (0 / (faDivG));
                    int faB = (faDivB) == 0 ? Integer.MAX_VALUE : (0 / (faDivB));

                    // Clamp to 0xff
                    faR = faR > 0xff ? 0xff : faR;
                    faG = faG > 0xff ? 0xff : faG;
                    faB = faB > 0xff ? 0xff : faB;

                    // Divisor for Fb
                    int fbDiv  = 0xff;

                    // Fb for each of the Red, Green and Blue components
                    int fbR  = (fbDiv * (0xff - (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbG  = (fbDiv * (0xff - (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbB  = (fbDiv * (0xff - (((sv >>> 24) * (mv & 0xff) + 127) / 255) ) / fbDiv);

                    // fbDiv * x / fbDiv leaves x as it is, so fb first holds 255 minus the mask
                    // channel times the source alpha, and this step turns it back into that
                    // product. A mask red of 0x40 under an opaque source gives 0xbf, then 0x40.
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Expression for Red Component
                    int dr = (((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) *faR + ((dv) & 0xff) * fbR + 0x7f)/255 ;
                    // Adding 0x7f before dividing by 255 rounds to nearest. Masked source 128 with
                    // factor 128 gives (16384 + 127) / 255 = 64. The clamp keeps the sum within one
                    // byte.
                    dr = dr > 0xff ? 0xff : dr;

                    // Expression for Green Component
                    int dg = (((((sv >>> 8)  & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + ((dv >>> 8) & 0xff) * fbG + 0x7f)/255;;
                    dg = dg > 0xff ? 0xff : dg;

                    // Expression for Blue Component
                    int db = ((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB + ((dv >>> 16) & 0xff) * fbB + 0x7f)/255;
                    db = db > 0xff? 0xff : db;

                    // Source channels are read with red in bits 16-23 and blue low. Destination
                    // channels are read and written with red low. The top byte of every written
                    // pixel is zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    // Both indices advance one int per pixel and are recomputed from the strides
                    // at the start of each row.
                    dstix ++;
                    maskix ++;
                }
            }
        }
    }
}
