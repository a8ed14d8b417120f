/*
 * Blends one repeated source colour through a per-channel mask onto an a8r8g8b8 destination
 * surface with the Atop rule, writing the results in place. compose reads the source colour once,
 * then walks each box of the destination clip row by row, pairing every destination pixel with the
 * mask pixel at the same offset from (dstX, dstY). Source and mask keep red in the low byte and
 * blue in bits 16-23, while the destination keeps red in bits 16-23, so each channel is read at a
 * different shift on each side.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Atop with a 1x1 repeating source and a per-channel mask: the stored colour is source times the
 * mask channel times Da plus destination times one minus the mask channel.
 */
public class ComposeAtop implements IComposer {
    /**
     * compose indexes this mask with its width as the row stride and reads only the low three
     * bytes of each int.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner          = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner              = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer          = surfaceOwner.getBuffer();
        final int[] dstRawStorage          = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer        = srcOwner.getBuffer();
        final int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
        // Read once, outside the loops, because every destination pixel receives this same colour.
        final int sv                       = srcRawStorage[0];

        final int[] maskRawStorage         = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride               = maskImage.getWidth();

        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++) {
                int dstix  = y*dstStride+dx1;
                // Mask (0,0) lines up with destination (dstX, dstY); a box starting at x=10 with
                // dstX=4 starts at mask column 6.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x=dx1; x<dx2; x++) {
                    int da;
                    int dr;
                    int dg;
                    int db;

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Da
                    final int fa = dv>>>24;

                    final int fbA = 0;

                    // 1 - mask component
                    final int fbR = 255 - (mv       &0xff);
                    final int fbG = 255 - (mv>>>8   &0xff);
                    final int fbB = 255 - (mv>>>16  &0xff);

                    // Because fbA is 0, this reduces to (255*Da+127)/255, which equals Da for
                    // every Da from 0 to 255, so alpha is left as it was.
                    da = (255*fa+(dv>>>24  )*fbA+127)/255;
                    // The clamps keep each channel within 8 bits so the shift-and-or packing below
                    // cannot carry into a neighbouring channel.
                    if(da>255) { da=255; }
                    // Products use (a*b+127)/255 rounding. For Sr=200, Mr=128, Da=255, Dr=100, the
                    // source term is (25600+127)/255 = 100, then (100*255 + 100*127 + 127)/255 =
                    // 150.
                    dr = ((((sv&0xff) * (mv&0xff) + 127) / 255)*fa+((dv>>>16)&0xff)*fbR+127)/255;
                    if(dr>255) { dr=255; }
                    dg = (((((sv>>>8)&0xff) * ((mv>>>8)&0xff) + 127) / 255)*fa+((dv>>>8 )&0xff)*fbG+127)/255;
                    if(dg>255) { dg=255; }
                    db = (((((sv>>>16)&0xff) * ((mv>>>16)&0xff) + 127) / 255)*fa+(dv       &0xff)*fbB+127)/255;
                    if(db>255) { db=255; }


                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
