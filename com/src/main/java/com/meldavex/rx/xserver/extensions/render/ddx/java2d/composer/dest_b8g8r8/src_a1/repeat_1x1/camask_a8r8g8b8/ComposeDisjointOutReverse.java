package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each destination channel by 255 minus the source bit times the matching mask channel. Only
 * the source bit is read.
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, int dstX, int dstY) {
		// Get buffer pointers
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		// The cast needs an int-backed mask. getData() copies the whole image on every call.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
 		// If no clip use drawable extents
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface) {
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			int dstix;
			int maskix;
			for(int y=dy1;y<dy2;y++) { // TODO: Maybe enable scanline cliping
				dstix = y*dstStride+dx1;
				// The mask origin is (dstX, dstY) on the surface. Clip boxes must fall inside the
				// mask.
				maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1;x<dx2;x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Calculate fb
					int fbDiv = 255;
					// fbDiv cancels, so fb = 255 - source bit * mask channel, always in 0..255.
					int fbR = (fbDiv*(255-sv*((mv>>>16)&0x000000FF)))/255;
					int fbG = (fbDiv*(255-sv*((mv>>>8)&0x000000FF)))/255;
					int fbB = (fbDiv*(255-sv*(mv&0x000000FF)))/255;
					
					// Limits fb
					if(fbR>255) fbR = 255;
					if(fbG>255) fbG = 255;
					if(fbB>255) fbB = 255;
					
					// Color
					int dr = (((dv)&0x000000FF)*fbR+127)/255;
					int dg = (((dv>>>8)&0x000000FF)*fbG+127)/255;
					int db = (((dv>>>16)&0x000000FF)*fbB+127)/255;

					dstRawStorage[dstix] = ((db<<16)|(dg<<8)|(dr));

					dstix++;
					maskix++;
				}
			}
		}
	}
}
