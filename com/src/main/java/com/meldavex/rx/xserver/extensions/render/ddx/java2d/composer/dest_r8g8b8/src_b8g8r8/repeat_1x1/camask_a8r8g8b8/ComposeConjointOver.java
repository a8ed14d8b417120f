package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Adds one source pixel, weighted per channel by the mask, to the destination, which is scaled per
 * channel by the inverse of the mask.
 */
public class ComposeConjointOver implements IComposer {

	public ComposeConjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	private final BufferedImage maskImage;
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Element 0 is the only source pixel and is reused everywhere. Its low byte is red and its
		// high byte is blue.
		int srcPixel = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Clip region is on screen
		// Offsets are used to translate that position to our src/dst/mask buffer positions
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// This fills the box
			for (int y = dy1; y< dy2; y++) {
				int dstIndex = (y * dstStride) + dx1;
				// The mask is addressed relative to (dstX, dstY). Example: dstX=5, dstY=10,
				// maskStride=100 maps pixel (7,12) to index 202.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++) {
					int dstPixel = dstRawStorage[dstIndex];
					
					// Source factor is full; destination factor per channel is the inverse of the mask
					int maskPixel = maskRawStorage[maskIndex];
					int mr = (maskPixel >>> 16) & 0xFF;
					int mg = (maskPixel >>> 8) & 0xFF;
					int mb = maskPixel & 0xFF;
					
					int fbDiv = 0xFF;
					int fbR = (0xFF * mr) / fbDiv;
					int fbG = (0xFF * mg) / fbDiv;
					int fbb = (0xFF * mb) / fbDiv;
					
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbb = (fbb > 255) ? 0 : 255 - fbb;
					
					// Each channel is clamped to 255
					int dr = ((mr * (srcPixel & 0xFF)) + (((dstPixel >>> 16) & 0xFF) * fbR) + 0x7f) / 0xFF;
					if (dr > 255) dr = 255;
					int dg = ((mg * ((srcPixel >>> 8) & 0xFF)) + (((dstPixel >>> 8) & 0xFF) * fbG) + 0x7f) / 0xFF;
					if (dg > 255) dg = 255;
					int db = ((mb * ((srcPixel >>> 16) & 0xFF)) + ((dstPixel & 0xFF) * fbb) + 0x7f) / 0xFF;
					if (db > 255) db = 255;
					
					// The alpha byte is written as zero.
					dstRawStorage[dstIndex] = (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}

}
