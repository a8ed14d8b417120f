/*
 * Scales each byte of an 8-bit alpha surface by how far a single source alpha, weighted by a
 * packed-int mask's alpha, covers it. The result is about the smaller of the two. compose gathers
 * the destination bytes and stride, the first source byte and the mask ints. It then walks every
 * clip box row by row, with the destination and mask indices advancing in step. The mask origin
 * lines up with dstX, dstY.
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
 * Reverse conjoint in. Destination alpha is scaled by the ratio of source alpha times mask alpha to
 * dv, capped at 255.
 */
public class ComposeConjointInReverse
        implements IComposer {
    /**
     * The mask needs an int-packed raster; the DataBufferInt cast in compose throws for any other
     * kind.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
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
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip falls back to the drawable's full extents.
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
	
	                // This is the rounded product of source and mask alpha, in the range 0..255.
	                int sa = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
	                int fbDiv = (dv & 0xff);
	                // Zero destination alpha gives MAX_VALUE, capped to 255. The result is still
	                // 0, since dv is 0. Example: sa 100, dv 200 gives 127.
	                int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * sa) / fbDiv;     // 0 ..
	                if (fbA > 255)
	                    fbA = 255;
	
	                // Example: dv 200 and fbA 127 give (25400 + 127) / 255 = 100, equal to sa 100.
	                // Since fbA is at most 255, the result never exceeds dv, so the byte cast does
	                // not wrap.
	                int da = (((dv & 0xff) * fbA) + 127) / 255;
	
	                dstRawStorage[dstix] = (byte)da;

	                dstix++;
	                maskix++;
                }
            }
        }
    }
}
