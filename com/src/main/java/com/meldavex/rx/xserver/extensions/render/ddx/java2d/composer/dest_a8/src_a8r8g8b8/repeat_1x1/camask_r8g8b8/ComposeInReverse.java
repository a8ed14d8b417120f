package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Composer for an 8-bit alpha destination. The destination byte is multiplied by the source
 * alpha.
 */
public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * Only the alpha of the 1x1 source pixel is read; srcX and srcY are not read. The mask is
     * fetched, but its pixel value is not used in the result.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        //               da  dc  Fa   Fc   D = dc*Fc + sc*Fa
        //               1   1   0    Sa   Sc
        //               1   0   0    Sa   0
        //               0   0   0    Sa   0
        //               1   1   0    1-Sa 0
        //               1   0   0    1-Sa 0
        //               0   0   0    1-Sa 0
        //               1   1   Da   0    Dc*Sa
        //               1   0   Da   0    0
        //               0   0   Da   0    0
        //               1   1   1-Da 0    0
        //               1   0   1-Da 0    0
        //               0   0   1-Da 0    0


        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip expands to the whole drawable extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride + dx1);
                // The mask origin is (dstX, dstY). The clip boxes must lie inside the mask.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // The source alpha is the factor on the 0..255 scale.
                    int fbA = sv >>> 24;

                    // Under an opaque source (dv*255+127)/255 equals dv, so 37 stays 37.
                    int da = ((dv & 0xff) * fbA + 127)/255;

                    // The scaled value is written back.
                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }


}
