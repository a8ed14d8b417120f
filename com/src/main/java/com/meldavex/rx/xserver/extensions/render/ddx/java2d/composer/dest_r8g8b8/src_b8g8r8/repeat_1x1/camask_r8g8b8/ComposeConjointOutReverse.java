/*
 * Darkens destination pixels in place by the inverse of a packed-int mask, per channel, without
 * reading the source picture. The mask's origin sits at dstX,dstY on the surface. A null clip
 * becomes the whole drawable, and each box is walked row by row with x2 and y2 exclusive.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ((int[])surfaceBuffer.getRawStorage());
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt, or the cast throws. The image width serves
        // as the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box: dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {
                int dstix = (y * dstStride) + x1;
                // This is the row start in the mask, offset by dstX,dstY. Boxes must lie inside
                // the mask rectangle, or indexing throws.
                int maskix = ((y - dstY) * maskStride) + (x1 - dstX);
                for (int x = x1; x < x2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix++];

                    // For mask byte m, 255*m/255 is exactly m, so after the next step fb = 255 -
                    // m, which is never above 255.
                    int fbDiv = 255;
                    int fbR = (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (255 * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (255 * (mv & 0xFF)) / fbDiv;

                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Each channel is round(d*(255-m)/255). For d=200 and m=128 that is
                    // (25400+127)/255 = 100. m=0 keeps d, and m=255 gives 0. The mask's bits
                    // 16..23 pair with the destination's red, and the pixel's top byte is written
                    // as 0.
                    int dr = (((((dv >>> 16) & 0xFF ) * fbR + (255 / 2)) / 255));
                    int dg = ((((dv >>> 8) & 0xFF ) * fbG + (255 / 2)) / 255);
                    int db = (((dv & 0xFF) * fbB + (255 / 2)) / 255);

                    dstRawStorage[dstix++] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
