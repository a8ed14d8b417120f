/*
 * Blends one opaque source colour through a per-channel mask onto a packed ARGB surface. Each
 * colour channel's weights come from the ratio between the destination alpha and that mask
 * channel. compose reads the first source pixel, walks each clip box row by row and overwrites
 * each destination int in place, aligning mask pixel (0,0) with destination (dstX, dstY). Source
 * weights fall to 0 once the ratio passes 255, and destination weights are capped at 255.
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

public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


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
                // Mask rows are width ints apart, and each clip box must lie inside the mask
                // placed at (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    int faA =   255 * (dv >>> 24)                                   / 255;
                    // A zero mask channel maps to MAX_VALUE instead of dividing by zero, which the
                    // next step turns into a source weight of 0.
                    int faR =   (faDivR != 0 ? (255 * (dv >>> 24)                   / faDivR) : Integer.MAX_VALUE);
                    int faG =   (faDivG != 0 ? (255 * (dv >>> 24)                   / faDivG) : Integer.MAX_VALUE);
                    int faB =   (faDivB != 0 ? (255 * (dv >>> 24)                   / faDivB) : Integer.MAX_VALUE);


                        // Source weights are 255 minus 255*a/m, floored at 0. With a=100, m=200
                        // the ratio is 127 and faR is 128, while m=50 gives 510 and faR 0. faA
                        // works out to 255 minus the alpha.
                        faA =   (faA > 255)     ? 0 :   (255 - faA);
                        faR =   (faR > 255)     ? 0 :   (255 - faR);
                        faG =   (faG > 255)     ? 0 :   (255 - faG);
                        faB =   (faB > 255)     ? 0 :   (255 - faB);

                    int fbDiv = (dv >>> 24);
                    // fbA is 255 for every alpha, since 65025/a is at least 255 and a=0 takes
                    // MAX_VALUE.
                    int fbA =   (fbDiv != 0 ? (255 * 255                            / fbDiv) : Integer.MAX_VALUE);
                        fbA =   (fbA > 255 ? (255) : (fbA));
                    // Destination weights are min(255, 255*m/a), and 255 when a is 0. With a=200
                    // and m=100, fbR is 127.
                    int fbR =   (fbDiv != 0 ? (255 * (mv&0xff)                      / fbDiv) : Integer.MAX_VALUE);
                        fbR =   (fbR > 255 ? (255) : (fbR));
                    int fbG =   (fbDiv != 0 ? (255 * ((mv >>> 8)&0xff)              / fbDiv) : Integer.MAX_VALUE);
                        fbG =   (fbG > 255 ? (255) : (fbG));
                    int fbB =   (fbDiv != 0 ? (255 * ((mv >>> 16) & 0xff)           / fbDiv) : Integer.MAX_VALUE);
                        fbB =   (fbB > 255 ? (255) : (fbB));


                    // (255*(255-a) + a*255 + 127)/255 is 255 for any a, so every written pixel is
                    // opaque.
                    int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {da = 255;}
                    // The rounded masked source red is scaled by faR and the old red by fbR, and
                    // the sum is divided by 255 with rounding.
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
