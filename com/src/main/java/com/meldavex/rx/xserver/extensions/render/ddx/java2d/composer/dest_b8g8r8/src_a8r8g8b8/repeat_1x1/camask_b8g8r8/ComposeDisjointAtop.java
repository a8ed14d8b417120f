/*
 * Composes one source pixel onto a 24-bit destination whose red sits in the low byte, using a
 * component-alpha mask. Each channel takes the source scaled by its mask byte when that byte is
 * nonzero. It adds the destination scaled by 255 minus the source alpha times that mask byte over
 * 255, capping at 255. compose reads the first element of the source storage once and copies the
 * mask. It then walks each row of every clip box, moving the destination and mask indices together
 * and overwriting each destination pixel after reading it. srcX and srcY are unused.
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

public class ComposeDisjointAtop implements IComposer {


    /**
     * Int-packed mask, positioned at dstX, dstY on the destination. Its width is taken as its row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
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
        // Element 0 is the repeated source pixel. Its top byte, read with an unsigned shift, is an
        // alpha in 0..255.
        final int sv                        = srcRawStorage[0];

        // getData copies the whole mask raster on every call.
        final int maskRawStorage[]          = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride                = maskImage.getWidth();

        // A missing clip is replaced by the drawable's full extent.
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
                // The mask index is the destination position minus dstX and dstY, so the clip must
                // lie within the mask.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; x++)  {
                    //  dr = MIN (sc * m * Fa + dc * Fb, 1), with Fa and Fb taken per channel from the mask

                    final int dv      = dstRawStorage[dstix];
                    final int mv      = maskRawStorage[maskix];

                    final int faDivR  = mv & 0xff;
                    final int faDivG  = (mv >>> 8) & 0xff;
                    final int faDivB  = (mv >>> 16) & 0xff;

                    // fa acts as a switch: a zero mask byte gives Integer.MAX_VALUE and then 0.
                    // Any other byte gives 0/m = 0, which then becomes 255, so the source term is
                    // present only where the mask byte is nonzero.
                    int faR           = faDivR == 0 ? Integer.MAX_VALUE : (255*0)/faDivR;
                    int faG           = faDivG == 0 ? Integer.MAX_VALUE : (255*0)/faDivG;
                    int faB           = faDivB == 0 ? Integer.MAX_VALUE : (255*0)/faDivB;

                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;

                    final int fbDiv = 255;

                    // (255*(255-sa*m/255))/255 is exactly 255-sa*m/255, which stays within 0..255.
                    int fbR           = (255 * (255-(sv >>> 24)*(mv & 0xff)/255))/fbDiv;
                    int fbG           = (255 * (255-(sv >>> 24)*((mv >>> 8) & 0xff)/255))/fbDiv;
                    int fbB           = (255 * (255-(sv >>> 24)*((mv >>> 16) & 0xff)/255))/fbDiv;

                    // A source alpha of 0 makes fb 255 whatever the mask, and an opaque source
                    // under a mask byte of 255 makes it 0.
                    if (fbR > 255) {
                        fbR = 255;
                    }

                    if (fbG > 255) {
                        fbG = 255;
                    }

                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // The source is first scaled by the mask channel. Example: mask 128 under an
                    // opaque source, sc=200, dc=100 gives 100, fa=255 and fb=127, so (25500 +
                    // 12700 + 127)/255 = 150.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR + 127) / 255 * faR + ((dv & 0xff) * fbR) + 127)/ 255;

                    // This cap is reachable. With sa=0, m=255 and sc=dc=255, the first term is
                    // 255, and (65025 + 65025 + 127)/255 = 510, so the result is cut to 255.
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 127) / 255 * faG) + (((dv >>> 8) & 0xff) * fbG) + 127)/ 255;

                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = ((((sv & 0xff) * faDivB + 127) / 255 * faB) + (((dv >>> 16) & 0xff) * fbB) + 127)/ 255;

                    if (db > 255) {
                        db = 255;
                    }

                    // Red computed from source bits 16..23 is stored in the low byte and blue in
                    // bits 16..23. The top byte is zeroed.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
