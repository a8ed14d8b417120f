/*
 * Blends one source alpha byte, scaled by the alpha of a packed-int mask, into an 8-bit alpha
 * surface in place. compose fetches the destination bytes and stride, the first source byte and
 * the mask ints once. It then visits each clip box row by row, advancing one destination index and
 * one mask index together per pixel. Mask coordinates are destination coordinates minus dstX,
 * dstY.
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
 * Same in-place pass as the atop composer, but with the factors swapped. The source alpha times the
 * mask alpha is weighted by 255 minus destination alpha, and the destination by that product.
 */
public class ComposeAtopReverse
        implements IComposer {
    /**
     * The mask must hold int-packed pixels; otherwise the DataBufferInt cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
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
        // Only element 0 of the source is read, so the same alpha applies across the whole area.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the drawable's full extents.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //render
            for (int y = dy1; y < dy2; y++) {
                // Box coordinates index the surface directly, and the stride counts array elements
                // per row.
                int dstix  = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                	byte dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];
	                // fa is the complement of destination alpha: dv 255 gives 0, and dv 0 gives
	                // 255.
	                int fa = 255 - (dv & 0xff);                             // 0 .. 255
	                // This is source alpha times mask alpha, rounded by the added 127; mv >>> 24
	                // takes the top byte without sign extension.
	                int fbA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;                  				// 0 .. 255

	                // Example: sv 100, dv 55, mask alpha 200 gives fbA 78 and (78*200 + 55*78 + 127) /
	                // 255 = 20017 / 255 = 78.
	                int da = ((fbA * fa) + ((dv & 0xff) * fbA) + 127) / 255;
	                // The sum is at most fbA * 255, so the clamp is only a guard.
	                if (da > 255) da = 255;

	                dstRawStorage[dstix] = (byte)da;

	                dstix++;
	                maskix++;
                }
            }
        }
    }
}
