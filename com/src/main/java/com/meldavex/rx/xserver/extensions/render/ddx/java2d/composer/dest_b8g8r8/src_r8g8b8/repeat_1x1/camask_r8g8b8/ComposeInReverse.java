/*
 * Multiplies each colour channel of the destination pixels inside the clip by the matching channel
 * of a per-pixel mask, and writes the result back in place. No source pixel is read, so the mask
 * given to the constructor is the only other input. A null clip is replaced by a region covering
 * the drawable's extents. Each clip box is then walked row by row, with one destination index and
 * one mask index moving in step.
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
public class ComposeInReverse implements IComposer {

	/**
	 * Mask with red in bits 16–23, green in bits 8–15 and blue in the low byte; it is positioned
	 * at dstX/dstY, so it must cover every clip pixel after that offset.
	 */
	private final BufferedImage maskImage;

	/**
	 *	Creates a {@code ComposeInReverse}.
	 *
	 *	@param		maskImage	An {@code BufferedImage} mask.
	 */
	public ComposeInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX, int dstY) {
		
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int dx1, dx2, dy1, dy2;
        int maskPtr, dstPtr;
        int dstValue, maskValue;
        
        int srcFactorR, srcFactorG, srcFactorB;
        int resultR, resultG, resultB;
        
        // getData returns a copy of the raster, and the cast needs an int-backed image; the image
        // width is used as the mask's row length.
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
            	// Mask coordinates are destination coordinates minus dstX/dstY; e.g. y 12, dstY
            	// 10, width 64, dx1 30, dstX 20 gives 2*64 + 10 = 138.
            	maskPtr = ((y - dstY) * maskStride) + (dx1 - dstX);
            	
                for (int x = dx1; x < dx2; x++) {
                	dstValue = dstRawStorage[dstPtr];
                	maskValue = maskRawStorage[maskPtr];
                    
                    //	dest = dest * src
                    //	dest = dest * src
                    //	dest = dest * src
                	srcFactorR = ((maskValue >>> 16) & 0xFF);
                	srcFactorG = ((maskValue >>> 8) & 0xFF);
                	srcFactorB = (maskValue & 0xFF);
                	// The destination keeps red in its low byte, paired with mask bits 16–23;
                	// adding 127 before dividing by 255 rounds, e.g. green 200 with mask 64 gives
                	// (12800 + 127) / 255 = 50.
                	resultR = (((dstValue & 0xFF) * srcFactorR) + 127) / 255;
                	resultG = ((((dstValue >>> 8) & 0xFF) * srcFactorG) + 127) / 255;
                	resultB = ((((dstValue >>> 16) & 0xFF)  * srcFactorB) + 127) / 255;
                	// resultB is reused to hold the packed pixel, with blue back in bits 16–23 and
                	// the top byte written as zero.
                	resultB = (resultB << 16) | (resultG << 8) | (resultR);
                	
                	dstRawStorage[dstPtr] = resultB;
                	dstPtr++;
                	maskPtr++;
                } //	x
            } //	y
        } //	for box in clip
	}
	
}
