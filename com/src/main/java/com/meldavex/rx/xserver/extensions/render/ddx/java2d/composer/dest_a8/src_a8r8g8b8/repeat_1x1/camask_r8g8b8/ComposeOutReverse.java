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
 * Composer for an 8-bit alpha destination. Every clipped pixel is multiplied by one minus the
 * source alpha.
 */
public class ComposeOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * Only the destination, the clip and the alpha of the 1x1 source pixel are used. The source
     * offsets are not read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];


        //               da  dc  Fa   Fc   D = dc*Fc + sc*Fa
        //               1   1   0    1-Sa Sc ?
        //               1   0   0    0    0
        //               0   0   0    0    0
        //               1   1   0    0    0
        //               1   0   0    0    0
        //               0   0   0    0    0
        //               1   1   Da   0    Dc*(1-Sa)
        //               1   0   Da   0    0
        //               0   0   Da   0    0
        //               1   1   1-Da 0    0
        //               1   0   1-Da 0    0
        //               1   1   1-Da 0    0


        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip clears the whole drawable extents.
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
                // The mask origin is (dstX, dstY). Clip boxes outside the mask index out of range.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];


                    int mv = maskRawStorage[maskix];


                    // 255 minus the source alpha is the factor on the 0..255 scale.
                    int fbA = 0xff - (sv >>> 24);

                    // Under an opaque source dv*0+127 is 127, and 127/255 truncates to 0.
                    int da = ((dv & 0xff) * fbA + 127)/255;


                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }


}
