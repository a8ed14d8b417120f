/*
 * Writes into each pixel of an 8-bit alpha surface roughly the smaller of its current value and a
 * fixed source alpha scaled by a packed-int mask's alpha. compose loads the destination bytes, the
 * first source byte and the mask ints. It then walks each clip box row by row, stepping the
 * destination and mask indices together. The mask origin is aligned with dstX, dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint in. The result is the source alpha times the mask alpha, scaled by the ratio of dv to
 * that product, capped at 255. Destination alpha enters only through that ratio.
 */
public class ComposeConjointIn
        implements IComposer {
    /**
     * The raster must use a DataBufferInt with one int per pixel, and its row width is taken to be
     * the image width.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        // The source contributes only its first byte.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //render
            for (int y = dy1; y < dy2; y++) {
                int dstix  = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                	byte dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];
	                int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
	                // Zero source times mask alpha yields MAX_VALUE, clamped below to 255; the source
	                // term is 0 then anyway. Example: dv 64, faDivA 128 gives 127.
	                int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv & 0xff)) / faDivA;  // 0 ..
	                if (faA > 255)
	                    faA = 255;
	
	                // Example: faDivA 128 and faA 127 give (16256 + 127) / 255 = 64, matching dv
	                // 64. With faDivA 50 and dv 200, faA caps at 255 and the result is 50, so the
	                // outcome tracks the smaller input.
	                int da = ((faDivA * faA) + 127) / 255;
	
	                // Because faA is at most 255, the result never exceeds faDivA, which is itself
	                // at most 255, so the byte cast does not wrap.
	                dstRawStorage[dstix] = (byte)da;

	                dstix++;
	                maskix++;
                }
            }
        }
    }
}
