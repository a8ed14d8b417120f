/*
 * Blends one opaque source colour through a per-channel mask onto a packed ARGB surface. The
 * masked source is weighted by the destination's transparency, and the old destination colour is
 * weighted by the mask channel. compose reads the first source pixel, walks each clip box row by
 * row and overwrites every destination int in place. Mask pixel (0,0) is aligned with destination
 * (dstX, dstY).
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

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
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


        // Without a clip, the drawable's full extents are drawn.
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
                // Mask rows are width ints apart, and a clip box lying outside the mask placed at
                // (dstX, dstY) reads past its bounds.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // fa is 255 minus the destination alpha, so fully opaque destination pixels
                    // take no source contribution.
                    int fa = 255 - (dv >>> 24);
                    int fbA = 255;
                    int fbR = mv&0xff;
                    int fbG = (mv>>>8)&0xff;
                    int fbB = (mv>>>16)&0xff;


                    // With fbA fixed at 255, 255*fa plus alpha*255 is always 255*255, so da comes
                    // out 255 for any destination alpha.
                    int da = (255 * fa + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {da = 255;}
                    // fbR is used twice: it scales the source red (mask low byte) and weights the
                    // old red. For example, source red 200, mask 128, destination alpha 0 and red
                    // 100 gives ((200*128+127)/255*255 + 100*128 + 127)/255 = 150.
                    int dr = ((((sv >>> 16) & 0xff) * fbR + 127) / 255 * fa + ((dv >>> 16)  & 0xff) * fbR + 127) / 255;
                    if (dr > 255) {dr = 255;}
                    int dg = ((((sv >>> 8) & 0xff) * fbG + 127) / 255 * fa + ((dv >>> 8)  & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {dg = 255;}
                    int db = (((sv & 0xff) * fbB + 127) / 255 * fa + (dv & 0xff) * fbB + 127) / 255;
                    if (db > 255) {db = 255;}

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
