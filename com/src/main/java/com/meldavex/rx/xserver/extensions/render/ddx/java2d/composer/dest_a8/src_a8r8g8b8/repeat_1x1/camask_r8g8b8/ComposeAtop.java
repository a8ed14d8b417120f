/*
 * Applies the Porter-Duff ATOP alpha equation to an 8-bit alpha-only destination, using one
 * constant source pixel taken from element 0 of the source's int storage. compose walks each box
 * of the destination clip row by row. For each pixel it reads the destination byte, mixes it with
 * the source alpha, rounds by adding 127 before dividing by 255, and writes the byte back in
 * place. A mask index is stepped in lockstep with the destination index, offset by (dstX, dstY).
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

public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by an int data buffer, because compose casts its raster buffer to
     * DataBufferInt.
     */
    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Surface properties
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source properties
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source pixel is read, so the source alpha sv >>> 24 is the same for every
        // destination pixel.
        int sv = srcRawStorage[0];

        // Mask
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composed; the replacement region exists only
        // in this call.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Compose
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y<dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1 ; x<dx2; x++) {
                    // dv is a signed byte, so it is masked with 0xFF before use: a stored -128
                    // reads as 128.
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //ATOP operator:
                    // dst = s * fa + d * fb
                    // da  = sa * Fa + da * Fb
                    int fa = dv & 0xFF;
                    // With fb = 1 - sa the two terms sum to da * 255, so rounding by +0x7F keeps the
                    // destination alpha: dv=128 gives (32640+127)/255 = 128.
                    int fbA = 0xFF - (sv >>> 24);

                    // Alpha
                    int da = (((sv >>> 24) * fa + (dv & 0xFF)  * fbA + 0x7F) / 0xFF);
                    if (da > 0xFF) da = 0xFF;

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
         }
    }
}
