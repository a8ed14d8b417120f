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
 * Composer that scales each existing destination channel by a factor taken from the matching mask
 * channel times the source alpha. The result depends only on the destination, the mask and the
 * source alpha.
 */
public class ComposeDisjointInReverse implements IComposer
{

    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, and its origin is placed at dstX, dstY.
     */
    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /*
     * Apply the following Composition algorithm for each pixel.
     *
     *
     *  Fa  = 0
     *  Fb  = max(1-(1-Sa)/Da, 0) for each of the red, green and blue components of the alpha mask
     *
     *         [ 0   +  Rd * Fb]
     *  Rr  =  [ 0   +  Gd * Fb]
     *         [ 0   +  Bd * Fb]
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
        // Destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Mask - R8G8B8
        DataBufferInt maskBufferInt = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRawStorage = maskBufferInt.getData();
        // The mask row length is taken as its width, so mask scanlines must carry no padding.
        int maskStride = maskImage.getWidth();
        // The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
        int sa = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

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
                // and throws.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Divisor for Fb
                    int fbDiv  = 0xff;

                    // Fb for each of the Red, Green and Blue components
                    int fbR  = (fbDiv * (0xff - ((sa * ((mv >>> 16) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbG  = (fbDiv * (0xff - ((sa * ((mv >>> 8) & 0xff) + 127) / 255) ) / fbDiv);
                    int fbB  = (fbDiv * (0xff - ((sa * (mv & 0xff) + 127) / 255) ) / fbDiv);

                    // fb holds 255 minus the mask channel times the source alpha, and this step
                    // turns it back into that product. A mask of 0x40 under an opaque source gives
                    // 0xbf, then 0x40.
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Expression for Red Component
                    int dr = (((dv ) & 0xff) * fbR + 0x7f)/255;

                    // Expression for Green Component
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f)/255;

                    // Expression for Blue Component
                    int db = (((dv >>> 16) & 0xff) * fbB + 0x7f)/255;

                    // Channels are read and written in the same positions, with red low, and the
                    // top byte becomes zero. Destination 200 with mask 0x80 and an opaque source
                    // gives (25600 + 127) / 255 = 100.
                    dstRawStorage[dstix] = ( db << 16) | (dg << 8) | (dr);

                    dstix ++;
                    maskix ++;
                }
            }
        }
    }
}
