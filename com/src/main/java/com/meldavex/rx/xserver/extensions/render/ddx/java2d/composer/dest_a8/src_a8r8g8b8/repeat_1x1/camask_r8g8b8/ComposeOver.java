/*
 * Blends the alpha of a one-pixel source over every clipped byte of an 8-bit alpha destination.
 * compose reads the source word once and builds a region from the drawable's extents when the clip
 * is null. It then walks each clip box row by row, with the destination and mask indices moving
 * together from the offset (dstX, dstY). The blend is a rounded sa + dv*(255-sa)/255, so sa 0
 * leaves dv unchanged and sa 255 writes 255.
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

/**
 * Composer for an 8-bit alpha destination. It writes the single source alpha over the destination,
 * with the destination factor one minus the source alpha.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //       da  dc  Fa   Fc   D = dc*Fc + sc*Fa
        //       1   1   1-Sa 1    Sc + (1-Sa)*Dc
        //       1   0   1-Sa 0    (1-Sa)*Dc
        //       0   0   1-Sa 0    (1-Sa)*Dc
        //       1   1   1    1    Sc + Dc
        //       1   0   1    0    Dc
        //       0   0   1    0    0
        //       1   1   0    1    Sc
        //       1   0   0    0    0
        //       0   0   0    0    0


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only element 0 is read, so the same source alpha applies to every pixel.
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        int sv = srcRawStorage[0];
        // The mask must be int-packed for this cast; its width serves as its row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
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
                // Destination bytes are row-major with dstStride per row, so the index starts at
                // the box's left edge and advances by one per pixel. The mask index is shifted by
                // (dstX, dstY), and boxes outside the mask placement index out of range.
                int dstix = (y * dstStride + dx1);
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];


                    // The destination shows through one minus the source alpha.
                    int fbA = 255 - (sv >>> 24);

                    // >>> keeps alpha unsigned. For example, sa 128 over 100 gives
                    // (32640+12700+127)/255 = 178.
                    int da = (255 * ((sv >>> 24)) + (dv & 0xff) * fbA + 127)/255;

                    // Keeps the result within one unsigned byte before the narrowing cast. With
                    // fbA = 255-sa the sum tops out at 255*255+127, which gives 255.
                    da = da > 255 ? 0xff : da;

                    dstRawStorage[dstix] = (byte)da;

                }

            }
        }

    }

}
