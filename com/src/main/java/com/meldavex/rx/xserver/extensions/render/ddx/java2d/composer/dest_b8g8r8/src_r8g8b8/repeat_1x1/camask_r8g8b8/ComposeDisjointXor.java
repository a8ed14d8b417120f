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
public class ComposeDisjointXor implements IComposer {

	/**
	 * Mask pixels are packed ints with red at bits 16-23, green at 8-15 and blue at 0-7, one alpha
	 * per channel.
	 */
	private final BufferedImage maskImage;

	/**
	 *	Creates a {@code ComposeDisjointXor}.
	 *
	 *	@param		maskImage	An {@code BufferedImage} mask.
	 */
	public ComposeDisjointXor(BufferedImage maskImage) {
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

        // Only the first source pixel is ever read, so the source acts as one colour over the
        // whole clip and srcX and srcY play no part. The source buffer must hold at least one int.
        int srcValue = srcRawStorage[0];
        
        int dx1, dx2, dy1, dy2;
        int maskPtr, dstPtr;
        int dstValue, maskValue;
        int srcf, srcAlphaR, srcAlphaG, srcAlphaB, srcFactorR, srcFactorG, srcFactorB;
        int dstf, dstFactorR, dstFactorG, dstFactorB;
        int resultR, resultG, resultB;
        
        // BufferedImage.getData() returns a copy, so this is a snapshot taken once per call. A
        // mask not backed by a DataBufferInt fails the cast, and rows are taken to be exactly
        // width ints apart.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip composes the whole drawable extents.
        if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        for (Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++) {
            	dstPtr = (y * dstStride) + dx1;
            	// The mask origin sits at (dstX, dstY) on the surface, so every clip box must lie
            	// inside the mask or the index runs out of bounds.
            	maskPtr = ((y - dstY) * maskStride) + (dx1 - dstX);
            	
                for (int x = dx1; x < dx2; x++) {
                	dstValue = dstRawStorage[dstPtr];
                	maskValue = maskRawStorage[maskPtr];
                	
                    //	srcf = min( (dest.a > 1 - mask.a) ? 1 : 0 / dest.a)
                    //	This correctly gives 0 if dest.a = 0 and mask.a = 1.
                	srcAlphaR = ((maskValue >>> 16) & 0xFF);
                	srcAlphaG = ((maskValue >>> 8) & 0xFF);
                	srcAlphaB = (maskValue & 0xFF);
                	// A zero mask channel takes the MAX_VALUE branch, which the clamp below brings
                	// to 255; any nonzero channel gives 0.
                	srcFactorR = (srcAlphaR == 0) ? Integer.MAX_VALUE : (0 / srcAlphaR);
                	srcFactorG = (srcAlphaG == 0) ? Integer.MAX_VALUE : (0 / srcAlphaG);
                	srcFactorB = (srcAlphaB == 0) ? Integer.MAX_VALUE : (0 / srcAlphaB);
                	if (srcFactorR > 255) srcFactorR = 255;
                	if (srcFactorG > 255) srcFactorG = 255;
                	if (srcFactorB > 255) srcFactorB = 255;
                	
                    //	dstf = min( (dest.a > 1 - mask.a) ? 0 : 1 / dest.a)
                	srcf = 255;
                	dstf = srcf;
                	// With srcf and dstf both 255 this works out to 255 minus the mask channel,
                	// e.g. mask 55 gives 255 * 200 / 255 = 200.
                	dstFactorR = srcf * (255 - ((maskValue >>> 16) & 0xFF)) / dstf;
                	dstFactorG = srcf * (255 - ((maskValue >>> 8) & 0xFF)) / dstf;
                	dstFactorB = srcf * (255 - (maskValue & 0xFF)) / dstf;
                	if (dstFactorR > 255) dstFactorR = 255;
                	if (dstFactorG > 255) dstFactorG = 255;
                	if (dstFactorB > 255) dstFactorB = 255;
                	
                    //	dest = (src.r * srcf * mask.r) + (dest.r * dstf * mask.a)
                    //	dest = (src.g * srcf * mask.g) + (dest.g * dstf * mask.a)
                    //	dest = (src.b * srcf * mask.b) + (dest.b * dstf * mask.a)
                	resultR = (((((srcValue >>> 16) & 0xFF) * srcFactorR * srcAlphaR / 255) + ((dstValue & 0xFF) * dstFactorR)) + 127) / 255;
                	// Adding 127 before dividing by 255 rounds to nearest. The masked source term is
                	// 0 for every mask value, so the result stays within 255; the clamp only guards.
                	if (resultR > 255) resultR = 255;
                	resultG = (((((srcValue >>> 8) & 0xFF) * srcFactorG * srcAlphaG / 255) + (((dstValue >>> 8) & 0xFF) * dstFactorG)) + 127) / 255;
                	if (resultG > 255) resultG = 255;
                	resultB = (((((srcValue) & 0xFF) * srcFactorB * srcAlphaB / 255) + (((dstValue >>> 16) & 0xFF)  * dstFactorB)) + 127) / 255;
                	if (resultB > 255) resultB = 255;
                	// The destination keeps blue at bits 16-23 and red at 0-7, so red is read from
                	// the low byte while source red comes from bits 16-23. The top byte of the
                	// result is always 0.
                	resultB = (resultB << 16) | (resultG << 8) | (resultR);
                	
                	dstRawStorage[dstPtr] = resultB;
                	dstPtr++;
                	maskPtr++;
                } //	x
            } //	y
        } //	for box in clip
	}
	
}
