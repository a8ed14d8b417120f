/*
 * Writes one fixed source pixel, weighted per channel by factors derived from a mask, over each
 * destination pixel inside the clip, without reading the old destination. compose reads the source
 * value once and walks every clip box row by row. For each pixel it takes the mask pixel at the
 * same offset from (dstX, dstY) and stores the rounded products as a packed value whose top byte
 * is zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOut implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Read from index 0 only; its low byte goes to destination red and bits 16-23 go to
		// destination blue.
		int sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// With no clip, every pixel of the drawable extents is composed.
		if(dstClipOnSurface == null)	
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1(); int dy1 = box.getY1();
			int dx2 = box.getX2(); int dy2 = box.getY2();
			
			for(int y = dy1 ; y < dy2 ; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The destination index is in ints, using the surface stride; the box's x2 and y2
				// are exclusive because the loops stop before them.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; ++x, ++dstix, ++maskix) {
					int mv = maskRawStorage[maskix];

					//					FA = Min((1 - Da) / Sa, 1), with an opaque destination (Da = 1)

					// Per-channel mask alpha components
					int faDivR, faDivG, faDivB;
				
					faDivR = (mv >>> 16) & 0xFF;
					faDivG = (mv >>> 8) & 0xFF;
					faDivB = mv & 0xFF;
					
					// The zero test avoids an ArithmeticException; a zero channel yields
					// 0x7FFFFFFF, which the clamp lowers to 255, while any other channel gives the
					// integer quotient 0.
					int faR = (faDivR == 0) ? 0x7FFFFFFF : 0 / faDivR;
					int faG = (faDivG == 0) ? 0x7FFFFFFF : 0 / faDivG;
					int faB = (faDivB == 0) ? 0x7FFFFFFF : 0 / faDivB;

					if(faR > 255) faR = 255;
					if(faG > 255) faG = 255;
					if(faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;
					
//				  Dca' = Sca.FA 
					int dr = ((((sv &0xff) * faR)) + 0x7F) / 255;
					int dg = ((((sv >>> 8 & 0xff) * faG)) + 0x7F) / 255;
					int db = ((((sv >>> 16 & 0xff) * faB)) + 0x7F) / 255;
					
					dstRawStorage[dstix] = ((dr << 16) |
								  		 (dg << 8) |
								  		  db);
				}
			}
		}	
	}

}
