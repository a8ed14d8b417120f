/*
 * Blends one source alpha byte through the alpha channel of a packed-int mask into an 8-bit alpha
 * surface, in place. compose loads the destination bytes and stride, the first source byte and the
 * mask ints, then walks every clip box row by row. It keeps a destination index and a mask index
 * in step. The mask origin is aligned with dstX, dstY.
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

public class ComposeAtop
        implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt, with one int per pixel, or the cast in compose
     * throws.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        // Only the first source byte is read, so every pixel uses the same source alpha.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // Without a clip, the drawable's full extents become the region.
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
                // Mask pixels are found by shifting the box by dstX, dstY, so each box must lie
                // inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                	byte dv = dstRawStorage[dstix];
	                int mv = maskRawStorage[maskix];
	                int fa = dv & 0xff;                                // 0 .. 255
	                int sa = ((sv & 0xff) * (mv >>> 24) + 127) / 255;  // 0 .. 255
	                int fbA = (255 - sa);                              // 0 .. 255

	                // Example: sv 200 and mask alpha 128 give sa 100 and fbA 155; dv 80 then gives
	                // (8000 + 12400 + 127) / 255 = 80, the old value.
	                int da = ((sa * fa) + ((dv & 0xff) * fbA) + 127) / 255;
	                // The two products add up to dv * 255, so the clamp before the byte store is only a
	                // guard.
	                if (da > 255) da = 255;

	                dstRawStorage[dstix] = (byte)da;

	                dstix++;
	                maskix++;
                }
            }
        }
    }
}
