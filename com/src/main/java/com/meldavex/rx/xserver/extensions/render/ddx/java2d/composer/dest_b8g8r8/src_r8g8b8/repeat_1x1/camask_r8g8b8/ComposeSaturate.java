/*
 * Combines a single-pixel source with the destination through a per-channel mask. A masked source
 * term is added to the full destination term, and each channel is clamped to 255. The source pixel
 * is read once from the start of its buffer and reused throughout. A null clip becomes the
 * drawable's extents. Each clip box is then walked row by row, with destination and mask indices
 * advanced together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * 	This is an IComposer implementation that composes a 32bpp destination
 * 	with a 24bpp ONLY 1x1 source using 24bpp component alpha mask.
 * 
 */
public class ComposeSaturate implements IComposer {

	/**
	 * Mask with red in bits 16–23 and blue in the low byte, addressed relative to dstX/dstY on the
	 * destination.
	 */
	private final BufferedImage maskImage;

	/**
	 *	Creates a {@code ComposeSaturate}.
	 *
	 *	@param		maskImage	An {@code BufferedImage} mask.
	 */
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX, int dstY) {
		
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // Only element 0 of the source buffer is used; its red is in bits 16–23, opposite to the
        // destination's layout.
        int srcValue = srcRawStorage[0];
        
        int dx1, dx2, dy1, dy2;
        int maskPtr, dstPtr;
        int dstValue, maskValue;
        int srcAlphaR, srcAlphaG, srcAlphaB, srcFactorR, srcFactorG, srcFactorB;
        int resultR, resultG, resultB;
        
        // The int cast needs a DataBufferInt-backed image; getData yields a copy, and the width is
        // the row length.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        for (Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
            	dstPtr = (y * dstStride) + dx1;
            	// A mask offset from the destination origin, e.g. y 4, dstY 1, width 16, dx1 2,
            	// dstX 2 gives 48.
            	maskPtr = ((y - dstY) * maskStride) + (dx1 - dstX);
            	
                for (int x = dx1; x < dx2; x++) {
                	dstValue = dstRawStorage[dstPtr];
                	maskValue = maskRawStorage[maskPtr];
                	
                    //	srcf = min((dest.a < 1 - mask.a) ? 1 : (1 - dest.a)) / mask.a)
                	srcAlphaR = ((maskValue >>> 16) & 0xFF);
                	srcAlphaG = ((maskValue >>> 8) & 0xFF);
                	srcAlphaB = (maskValue & 0xFF);
                	// Integer division 0 / alpha is 0 for any nonzero mask channel. A zero channel
                	// takes Integer.MAX_VALUE, which the clamps below cut to 255. So each factor
                	// ends up as 255 when the mask channel is 0 and as 0 otherwise.
                	srcFactorR = (srcAlphaR == 0) ? Integer.MAX_VALUE : (0 / srcAlphaR);
                	srcFactorG = (srcAlphaG == 0) ? Integer.MAX_VALUE : (0 / srcAlphaG);
                	srcFactorB = (srcAlphaB == 0) ? Integer.MAX_VALUE : (0 / srcAlphaB);
                	if (srcFactorR > 255) srcFactorR = 255;
                	if (srcFactorG > 255) srcFactorG = 255;
                	if (srcFactorB > 255) srcFactorB = 255;
                	
                    //	dstf = 1
                    //	dest = (src.r * srcf * mask.r) + (dest.r * dstf)
                    //	dest = (src.g * srcf * mask.g) + (dest.g * dstf)
                    //	dest = (src.b * srcf * mask.b) + (dest.b * dstf)
                	resultR = ((((srcValue >>> 16) & 0xFF) * srcFactorR * srcAlphaR / 255) + (0xFF * ((dstValue & 0xFF))) + 127) / 255;
                	if (resultR > 255) resultR = 255;
                	resultG = ((((srcValue >>> 8) & 0xFF) * srcFactorG * srcAlphaG / 255) + (0xFF * (((dstValue >>> 8) & 0xFF))) + 127) / 255;
                	if (resultG > 255) resultG = 255;
                	resultB = ((((srcValue) & 0xFF) * srcFactorB * srcAlphaB / 255) + (0xFF * (((dstValue >>> 16) & 0xFF)))+ 127) / 255;
                	if (resultB > 255) resultB = 255;
                	// The packed result puts blue in bits 16–23 and red in the low byte, and
                	// writes the top byte as zero.
                	resultB = (resultB << 16) | (resultG << 8) | (resultR);
                	
                	dstRawStorage[dstPtr] = resultB;
                	dstPtr++;
                	maskPtr++;
                } //	x
            } //	y
        } //	for box in clip
	}
	
}
