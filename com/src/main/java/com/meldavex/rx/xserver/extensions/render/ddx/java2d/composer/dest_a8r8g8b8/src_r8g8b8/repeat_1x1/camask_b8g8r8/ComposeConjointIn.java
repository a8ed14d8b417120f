/*
 * Replaces the colour of each destination pixel in a packed ARGB surface with one opaque source
 * colour. That colour is filtered through a per-channel mask and weighted by the destination
 * alpha, while the alpha byte is left as it was. compose reads the first source pixel, walks each
 * clip box row by row and writes every destination int in place; the old colour channels play no
 * part in the result. Mask pixel (0,0) lines up with destination (dstX, dstY).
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

public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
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
        // Only this first pixel is read, and its top byte is ignored.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip covers the drawable's full extents.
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

                    // 255*a/255 is the destination alpha itself, and it becomes the written alpha.
                    int faA =   255 * (dv >>> 24)                                   / 255;
                    // Colour weights are min(255, 255*a/m) for mask channel m. When m is 0 the
                    // weight takes MAX_VALUE and clamps to 255, and the product is still 0 because
                    // that channel's masked source is 0.
                    int faR =   (faDivR != 0 ? (255 * (dv >>> 24)                   / faDivR) : Integer.MAX_VALUE);
                    int faG =   (faDivG != 0 ? (255 * (dv >>> 24)                   / faDivG) : Integer.MAX_VALUE);
                    int faB =   (faDivB != 0 ? (255 * (dv >>> 24)                   / faDivB) : Integer.MAX_VALUE);


                    if (faA > 255) {faA = 255;}
                    if (faR > 255) {faR = 255;}
                    if (faG > 255) {faG = 255;}
                    if (faB > 255) {faB = 255;}

                    int da = (faA);
                    // No clamp is needed, since each factor is at most 255 and (255*255+127)/255
                    // is 255. For example, source red 200, mask 255 and alpha 128 give faR 128 and
                    // dr (200*128+127)/255 = 100.
                    int dr = ((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255 * faR + 127) / 255;
                    int dg = ((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255 * faG + 127) / 255;
                    int db = (((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255 * faB + 127) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
