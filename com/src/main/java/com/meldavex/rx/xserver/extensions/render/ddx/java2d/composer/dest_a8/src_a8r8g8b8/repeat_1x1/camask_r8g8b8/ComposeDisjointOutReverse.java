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
 * Composer for an 8-bit alpha destination. The result depends on the current destination
 * byte and the source alpha.
 */
public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * Only the alpha of the 1x1 source pixel is read; srcX and srcY are not read. The mask is
     * fetched but does not alter the result.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        int[] srcRawStorage = (int[]) srcOwner.getBuffer().getRawStorage();
        int sa = (srcRawStorage[0] >>> 24) & 0xff;

        /* fb = da ? min(1, (1-sa)/da) : 1 */

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip is replaced by the whole drawable extents.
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
                // The mask origin is (dstX, dstY) on the surface. Each row starts at the mask
                // column dx1-dstX.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];



                      //       da  dc  Fa   Fc   D = dc*Fc + sc*Fa
                    //       0   0   0    1    0
                    //       0   X   0    1    0
                    //       0   1   0    1    0
                    //       0   0   0    max(1-(da/Sa),0)       1 - da = 0, 1-da/sa < 0
                    // 0 0 1* 0   X   0    max(1-(da/Sa),0)       1 - da  / 1 < 0, 1 - ( a % b ) < 0, 1 < a; 1 < a/b
                    // 0 0 1* 0   1   0    max(1-(da/Sa),0)       1 - da/sa > 0, da < sa, da/sa  !=  0
                    //       X   0   1-SA X
                    //       X   X   1-SA X
                    //       X   1   1-SA X
                    //       1   0   0    1                     1 - da = 0, sa 1 - da/sa  = 0
                    //       1   X   0    1
                    //       1   1   0    1



                    int fbDiv = dv & 0xff;
                    // fbA is (1-sa)/da scaled to 0..255. Only dv 0 takes MAX_VALUE, which skips the
                    // division by zero.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (((255 - sa) * 255 + fbDiv / 2) / fbDiv);
                    // Clamp to 1 (255).
                    fbA = fbA > 255 ? 0xff : fbA;

                    // D = da * fb, keeping the share of the destination alpha not covered by the source.
                    int da = ((dv & 0xff) * fbA + 127)/255;

                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }
}
