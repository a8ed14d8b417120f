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
 * Composer for an 8-bit alpha destination with a 1x1 source and a per-pixel mask. Each pass
 * computes a new byte for each pixel from that pixel's current value and the source alpha.
 */
public class ComposeDisjointInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * Only the destination, the alpha of the 1x1 source pixel and the mask placement (dstX, dstY)
     * affect this pass. srcX and srcY are not read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        /*
 *
 *       da  dc  Fa   Fc   D = dc*Fc + ca*Fa
 *       0   0   0    1    0
 *       0   X   0    1    0
 *       0   1   0    1    0
 *       0   0   0    max(1-(da/Sa),0)
 * 0 0 1* 0   X   0    max(1-(da/Sa),0)
 * 0 0 1* 0   1   0    max(1-(da/Sa),0)
 *       X   0   1-SA X
 *       X   X   1-SA X
 *       X   1   1-SA X
 *       1   0   0    1
 *       1   X   0    1
 *       1   1   0    1
 *
 *
     *       da  dc  Fa   Fc   D = dc*Fc + ca*Fa
 *       0   0   0    1    0
 *       0   X   0    1    0
 *       0   1   0    1    0
 *       0   0   0    max(1-(da/Sa),0)  1 - da = 0, 1-da/sa < 0
 * 0 0 1* 0   X   0    max(1-(da/Sa),0)  1 - da  / 1 < 0, 1 - (a % b) < 0, 1 < a, 1 < a/b
 * 0 0 1* 0   1   0    max(1-(da/Sa),0)  1 - da/sa > 0, da<sa, da/sa !=0
 *       X   0   1-SA X
 *       X   X   1-SA X
 *       X   1   1-SA X  da = 1
 *       1   0   0    1      1 - da = 0, sa 1-da/sa = 0
 *       1   X   0    1
 *       1   1   0    1
 *
 */



        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask row stride is taken to be its width in pixels.
        int maskStride = maskImage.getWidth();


        // A null clip means the whole drawable extents are rewritten.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Box x2 and y2 are exclusive. An empty clip writes nothing.
            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride + dx1);
                // The mask origin sits at (dstX, dstY) on the surface. For example, y 12, dstY 10,
                // width 100, dx1 5 and dstX 3 give 2*100+2 = 202.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    /* fa = da ? max(1-(sa/da),0) : 0 */
                    /* !fa = da ? (da-sa)/da : 1 */

                    int fbDiv = dv & 0xff;
                    // (255-sa)*255 is divided by a nonzero dv. Only dv 0 takes Integer.MAX_VALUE,
                    // which also avoids dividing by zero.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 - (sv >>> 24)) * 255/fbDiv);
                    // Values above 255 map to 0 and the rest to 255-fbA. So an opaque source over
                    // nonzero dv gives 255, and dv 0 gives 0.
                    fbA = fbA > 255 ? 0 : (255-fbA);

                    // With fbA 255, (dv*255+127)/255 returns dv, so 200 gives 200. A dv of 0 gives
                    // 0 in both branches.
                    int da = ((dv & 0xff) * fbA + 127)/255;

                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }
}
