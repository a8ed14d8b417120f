/*
 * Applies a conjoint In of an 8-bit alpha source onto a 32-bit ARGB destination. Every covered
 * pixel is replaced by a pure alpha value with zero colour. The stored mask's row index advances
 * with the pixels, but the value read from it does not enter the result. compose narrows each
 * destination clip box to the source's area and overwrites those pixels in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Conjoint In of a one-byte-per-pixel alpha source onto ARGB. The result alpha is the source alpha
 * scaled by min(1, destination alpha / source alpha).
 */
public class ComposeConjointIn implements IComposer {
	
	/**
	 * Int-backed image whose origin is matched to (dstX, dstY) during compose.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}	


	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
				
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination must be int[] storage and the source byte[]; anything else throws
		// ClassCastException.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		
		// getData returns a copy of the image on each call, so the mask stays unchanged.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		// Without a clip, the whole destination drawable is the area considered.
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Moves the destination origin by the amount the source origin is negative. For example,
		// srcX -4 with dstX 1 becomes 0 and 5.
		if ( srcX < 0 ) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if ( srcY < 0 ){
			dstY -= srcY;
			srcY = 0;
		}
		
		Point srcOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);				
		int srcX1 = srcOffset.x;
		int srcY1 = srcOffset.y;
		
		int srcX2 = srcX1 + srcPicture.getDrawable().getWidth();
		int srcY2 = srcY1 + srcPicture.getDrawable().getHeight();
		
		int dstXOffset = dstX - srcX;
		int dstYOffset = dstY - srcY;
		
		for ( Box clipBox : dstClipOnSurface ) {
			
			int dstX1 = clipBox.getX1();
			int dstY1 = clipBox.getY1();
			
			int dstX2 = clipBox.getX2();			
			int dstY2 = clipBox.getY2();
			
			// Clip the Dest. If it lies outside of SRC then nothing more to do.
			if ( dstX1 < srcX + dstXOffset ) dstX1 = srcX + dstXOffset;
			if ( dstY1 < srcY + dstYOffset ) dstY1 = srcY + dstYOffset;
			
			if ( dstX2 > srcX2 + dstXOffset ) dstX2 = srcX2 + dstXOffset;
			if ( dstY2 > srcY2 + dstYOffset ) dstY2 = srcY2 + dstYOffset;
			
			// Only the alpha channel of the result is written.
			
			for(int y = dstY1; y < dstY2; ++y) {
								
				// Source indices subtract the destination offsets, and mask indices are relative
				// to (dstX, dstY).
				int srcIx = (y-dstYOffset)*srcStride + (dstX1 - dstXOffset);
				int dstIx = y*dstStride + dstX1;
				int maskImageIx = (y - dstY) * maskStride + (dstX1 - dstX);
				
				for(int x = dstX1; x < dstX2; ++x) {
											
					final byte sv = srcRawStorage[srcIx];					
					int dv = dstRawStorage[dstIx];
					int mv = maskRawStorage[maskImageIx];
					
					final int faDivA = (sv & 0xFF);							
					// 255*destAlpha/srcAlpha, clamped below; a zero source alpha gives MAX_VALUE.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivA;					
					
					// By ALPHA only.
					if(faA > 255) faA = 255;
					
					// Adding 0x7F rounds to nearest. For example, srcAlpha 200 with destAlpha 100
					// gives faA 25500/200 = 127 and da (25400 + 127)/255 = 100. A zero source
					// alpha gives da 0.
					int da = ((((sv & 0x000000FF)*faA) + 0x7F)/255);
					// Red, green and blue are written as zero, so 100 becomes 0x64000000 and the
					// destination colour is discarded.
					final int drv = (da << 24);					
					
					dstRawStorage[dstIx] = drv;
					
					++srcIx; ++dstIx; ++maskImageIx;
				}
			}
		}
	}
}
