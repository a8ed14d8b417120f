/*
 * Combines the alpha of a one-pixel source with each clipped byte of an 8-bit alpha destination,
 * so that each keeps only the part the other leaves uncovered. compose reads the source word once
 * and fetches the mask pixels. It uses the drawable extents when no clip is given, then visits the
 * clip box by box and row by row. For each pixel it builds two factors, faA for the source and fbA
 * for the destination, each a ratio capped at 255. It writes the rounded sum (sa*faA +
 * dv*fbA)/255.
 */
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

public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        /* fa = da ? max(1-(sa/da),0) : 0 */
        /* fc = 0 ? 0 : sa */


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Element 0 is the only source pixel read; sa is its top byte, taken with >>> 24.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip is replaced by the destination drawable's extents, so the whole drawable is
        // processed.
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
                // The mask row and column come from the offset (dstX, dstY), so mask column 0
                // lines up with destination column dstX. Clip boxes outside that placement index
                // out of range.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];


                    //       da  dc  Fa   Fc   D = dc*Fc + sc*Fa
                    //       0   0   0    1    0
                    //       0   X   0    1    0
                    //       0   1   0    1    0
                    //       0   0   0    max(1-(sa/da),0)
                    // 0 0 1* 0   X   0    max(1-(sa/da),0)
                    // 0 0 1* 0   1   0    max(1-(sa/da),0)
                    //       X   0   1-SA X
                    //       X   X   1-SA X
                    //       X   1   1-SA X
                    //       1   0   0    1
                    //       1   X   0    1
                    //       1   1   0    1


                    int faDivA = 255;
                    // faA is 255*(255-dv)/sa, clamped to 255 below; a zero source alpha takes
                    // Integer.MAX_VALUE.
                    int faA = (sv >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (faDivA - (dv & 0xff)))/(sv >>> 24);
                    // Caps the source factor at 1. sa 100 over dv 100 gives 395, which is kept as
                    // 255.
                    faA = faA > 255 ? 0xff : faA;

                    int fbDiv = dv & 0xff;
                    // Nonzero dv gives (255-sa)*255/dv. dv 0 takes MAX_VALUE, which the next line
                    // turns into 255.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 - (sv >>> 24)) * 255/fbDiv);
                    // Same cap for the destination factor. sa 0 over any nonzero dv gives 255.
                    fbA = fbA > 255 ? 0xff : fbA;

                    // dv 0 gives faA 255 and so da = sa. With sa 200 and dv 100, faA is 197, fbA
                    // is 140, and (39400+14000+127)/255 = 209.
                    int da = ((sv >>> 24) * faA + (dv & 0xff) * fbA + 127)/255;

                    // Edge cases: sa 0 gives dv, sa 255 over dv 255 gives 0, and both zero give 0.
                    // The clamp keeps the sum within one byte before the cast.
                    da = da > 255 ? 0xff : da;

                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }

}
