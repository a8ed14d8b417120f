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
 * Composites with a per-channel mask. Each destination channel is scaled by 255 minus the source
 * bit times the matching mask channel. Only the source bit is read.
 */
public class ComposeConjointXor implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointXor(BufferedImage maskImage) {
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
		// The cast needs an int-backed mask. BufferedImage.getData() returns a copy of the image,
		// so every call copies the whole mask.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// The stride is taken as the mask width, so mask rows are read as unpadded.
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
			
			int dstix, maskix;
			for(int y=dy1;y<dy2;y++) { // TODO: Maybe enable scanline cliping
				dstix = y*dstStride+dx1;
				// The mask origin sits at (dstX, dstY) on the surface. A clip box reaching outside
				// the mask either throws or reads from a neighbouring mask row.
				maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x=dx1;x<dx2;x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Calculate fa
					int faDivR = (mv>>>16)&0x000000FF;
					int faDivG = (mv>>>8)&0x000000FF;
					int faDivB = (mv)&0x000000FF;
					
					int faR = faDivR==0?Integer.MAX_VALUE:255*255/faDivR;
					int faG = faDivG==0?Integer.MAX_VALUE:255*255/faDivG;
					int faB = faDivB==0?Integer.MAX_VALUE:255*255/faDivB;

					// Limits fa
					faR = faR>255?0:255-faR; // fa = 1 - (1 / fa) 
					faG = faG>255?0:255-faG;
					faB = faB>255?0:255-faB;
					
					// Calculate fb
					int fbDiv = 255;
					// fbDiv is 255, so fb equals the source bit times the mask channel, and 255
					// minus it is never above 255.
					int fbR = (fbDiv*sv*((mv>>>16)&0x000000FF))/255;
					int fbG = (fbDiv*sv*((mv>>>8)&0x000000FF))/255;
					int fbB = (fbDiv*sv*(mv&0x000000FF))/255;
					
					fbR = fbR>255?0:255-fbR;
					fbG = fbG>255?0:255-fbG;
					fbB = fbB>255?0:255-fbB;
					
					// Color
					int dr = (((dv)&0x000000FF)*fbR+127)/255;
					int dg = (((dv>>>8)&0x000000FF)*fbG+127)/255;
					int db = (((dv>>>16)&0x000000FF)*fbB+127)/255;

					// The top byte is always written as 0. No channel can pass 255, because
					// (255*255+127)/255 = 255.
					dstRawStorage[dstix] = ((db<<16)|(dg<<8)|(dr));

					dstix++;
					maskix++;
				}
			}
		}
	}
}
