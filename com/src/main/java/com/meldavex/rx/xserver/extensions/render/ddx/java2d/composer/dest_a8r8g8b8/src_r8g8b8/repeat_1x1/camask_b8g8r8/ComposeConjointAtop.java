/*
 * Blends one opaque source colour through a per-channel mask onto a packed ARGB surface. Each
 * colour channel's weights come from the ratio between the destination alpha and that mask
 * channel. compose reads the first source pixel, walks the clip boxes row by row and rewrites each
 * destination int in place, aligning mask pixel (0,0) with destination (dstX, dstY). Both weights
 * are held to 0..255 before blending, and the results are clamped again before packing.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        // Mask rows are indexed as width ints apart, with red in the low byte and blue in bits 16
        // to 23.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip is replaced by the drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    // 255*a/255 is just the destination alpha a, so the clamp below never changes
                    // it.
                    int faA =   255 * (dv >>> 24)                                   / 255;
                    // Each colour weight is min(255, 255*a/m) for mask channel m, and 255 when m
                    // is 0 so nothing divides by zero. With a=100, m=200 gives 127, while m=50
                    // gives 510, clamped to 255.
                    int faR =   (faDivR != 0 ? (255 * (dv >>> 24)                   / faDivR) : Integer.MAX_VALUE);
                    int faG =   (faDivG != 0 ? (255 * (dv >>> 24)                   / faDivG) : Integer.MAX_VALUE);
                    int faB =   (faDivB != 0 ? (255 * (dv >>> 24)                   / faDivB) : Integer.MAX_VALUE);


                    if (faA > 255) {faA = 255;}
                    if (faR > 255) {faR = 255;}
                    if (faG > 255) {faG = 255;}
                    if (faB > 255) {faB = 255;}

                    int fbDiv = (dv >>> 24);
                    // fbA is 0 for every alpha: 65025/a exceeds 255 when a<255, is exactly 255
                    // (giving 0) when a=255, and a=0 takes MAX_VALUE. So da reduces to the old
                    // alpha.
                    int fbA =   (fbDiv != 0 ? (255 * 255                            / fbDiv) : Integer.MAX_VALUE);
                        fbA =   (fbA > 255)     ? 0 :   (255 - fbA);
                    // Destination weights are 255 minus 255*m/a, floored at 0, and 0 when alpha is
                    // 0. With a=200 and m=100 the ratio is 127, so fbR is 128.
                    int fbR =   (fbDiv != 0 ? (255 * (mv&0xff)                      / fbDiv) : Integer.MAX_VALUE);
                        fbR =   (fbR > 255)     ? 0 :   (255 - fbR);
                    int fbG =   (fbDiv != 0 ? (255 * ((mv >>> 8)&0xff)              / fbDiv) : Integer.MAX_VALUE);
                        fbG =   (fbG > 255)     ? 0 :   (255 - fbG);
                    int fbB =   (fbDiv != 0 ? (255 * ((mv >>> 16) & 0xff)           / fbDiv) : Integer.MAX_VALUE);
                        fbB =   (fbB > 255)     ? 0 :   (255 - fbB);


                    int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {da = 255;}
                    // The masked source red, rounded to 0..255, is weighted by faR and the old red
                    // by fbR. The sum stays under 2^17, so the int cannot overflow before the
                    // divide by 255.
                    int dr = ((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255 * faR + ((dv >>> 16)  & 0xff) * fbR + 127) / 255;
                    if (dr > 255) {dr = 255;}
                    int dg = ((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255 * faG + ((dv >>> 8)  & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {dg = 255;}
                    int db = (((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255 * faB + (dv & 0xff) * fbB + 127) / 255;
                    if (db > 255) {db = 255;}

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
