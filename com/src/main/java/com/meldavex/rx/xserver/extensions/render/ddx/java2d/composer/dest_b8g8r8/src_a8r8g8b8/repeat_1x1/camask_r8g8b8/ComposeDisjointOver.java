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
 * Composer that adds the solid source weighted by the mask to the destination scaled per channel by
 * 255 minus the mask channel times the source alpha. Destination blue is in bits 16-23 and red is
 * in the low byte.
 */
public class ComposeDisjointOver implements IComposer
{

    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, since compose casts its buffer. Its origin is
     * placed at dstX, dstY.
     */
    public ComposeDisjointOver(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * Apply the following Composition algorithm for each pixel.
     *
     *
     *  Fa  = 1
     *  Fb  = min((1-Sa)/Da, 1) for each of the red, green and blue components of the alpha mask
     *
     *         [  Mr * Rs  +  Rd * Fb]
     *  Rr  =  [  Mg * Gs  +  Gd * Fb]
     *         [  Mb * Bs  +  Bd * Fb]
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
                // A box pixel outside the mask placed at dstX, dstY gives an index out of range
                // and throws ArrayIndexOutOfBoundsException.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Divisor for Fb
                    int fbDiv  = 0xff;

                    //Fb for each of the Red, Green and Blue components
                    int fbR  = (fbDiv * (0xff - (((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbG  = (fbDiv * (0xff - (((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbB  = (fbDiv * (0xff - (((sv >>> 24) * (mv & 0xff) + 127) / 255) ) / fbDiv);

                    // Clip the calculated value by 0xff as the formula for
                    // the Components of the mask involves an if-conditon
                    // reducing the value to 0xff for any higher values

                    fbR = fbR > 0xff ? 0xff: fbR;
                    fbG = fbG > 0xff ? 0xff : fbG;
                    fbB = fbB > 0xff ? 0xff : fbB;

                    // Expression for Red Component
                    int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)+ ((dv) & 0xff) * fbR + 0x7f)/255;

                    // The source term counts as mask * s; the sum is cut to a byte. Opaque source
                    // 255 with mask 128 on destination 255 gives (32640 + 32385 + 127) / 255 =
                    // 255.
                    dr = dr > 0xff ? 0xff : dr;

                    // Expression for Green Component
                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8)  & 0xff) + ((dv >>> 8) & 0xff) * fbG + 0x7f)/255;
                    dg = dg > 0xff  ? 0xff : dg;

                    // Expression for Blue Component
                    int db = ((mv & 0xff) * (sv & 0xff) + ((dv >>> 16) & 0xff) * fbB + 0x7f)/255;
                    db = db > 0xff ? 0xff : db;

                    // Source red is read from bits 16-23 and written to the low byte. The top byte
                    // of every written pixel is zero.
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
