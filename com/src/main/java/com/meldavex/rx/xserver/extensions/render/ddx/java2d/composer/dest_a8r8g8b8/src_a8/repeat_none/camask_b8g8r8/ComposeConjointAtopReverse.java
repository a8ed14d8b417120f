/*
 * Blends an 8-bit alpha source onto a 32-bit ARGB destination with the roles of the Atop factors
 * swapped, weighted per channel by a mask image. The mask's low, middle and high bytes feed red,
 * green and blue. compose narrows each destination clip box to the source's area and overwrites
 * each pixel in place. Source, destination and mask indices advance in step along each row.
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

public class ComposeConjointAtopReverse implements IComposer {
	
	/**
	 * Packed-int mask, one pixel per int. Its origin aligns with (dstX, dstY) after any negative
	 * source origin has been shifted away.
	 */
	private final BufferedImage maskImage;
	
	public ComposeConjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}	


	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
				
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination storage must be int[] and the source byte[]; a mismatch throws
		// ClassCastException.
		final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		
		// getData hands back a fresh copy of the image each call, so the mask is never written. It
		// must be int-backed for this cast.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Shifting both origins together keeps the source-to-destination pairing. For example,
		// srcY -2 with dstY 5 becomes 0 and 7.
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
			
			// ****** OPERATE ON 4 integer channels.
			
			for(int y = dstY1; y < dstY2; ++y) {
								
				// Mask indices are relative to (dstX, dstY), while source indices subtract the
				// destination offsets.
				int srcIx = (y-dstYOffset)*srcStride + (dstX1 - dstXOffset);
				int dstIx = y*dstStride + dstX1;
				int maskImageIx = (y - dstY) * maskStride + (dstX1 - dstX);
				
				for(int x = dstX1; x < dstX2; ++x) {
											
					final byte sv = srcRawStorage[srcIx];					
					int dv = dstRawStorage[dstIx];
					int mv = maskRawStorage[maskImageIx];
					
					final int faDivA = (sv & 0xFF);					
					final int faDivR = mv & 0x000000FF;
					final int faDivG = (mv >>> 8) & 0x000000FF;
					final int faDivB = (mv >>> 16) & 0x000000FF;
					
					// Example: srcAlpha 255 with destAlpha 128 gives 255*128/255 = 128, which the
					// reversal below turns into 127.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivA;
					int faR = (faDivR) == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivR;
					int faG = (faDivG) == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivG;
					int faB = (faDivB) == 0 ? Integer.MAX_VALUE : (255*(dv >>> 24))/faDivB;					
					
					// faA is 255*destAlpha/srcAlpha, reversed; a zero source alpha gives 0.
					faA = (faA > 255) ? 0 : 255 - faA;
					faR = (faR > 255) ? 0 : 255 - faR;
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;
								
					// Each fb is min(255, 255*srcAlpha*mask/destAlpha), and a zero destAlpha gives
					// 255. For example, srcAlpha 255, destAlpha 128 and mask 255 give 508, clamped
					// to 255.
					final int fbDiv = dv >>> 24;
					
					// By ALPHA only.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255*((255*(sv & 0xFF))/fbDiv))/255;
					
					// by mask alpha
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * (mv & 0x000000FF))/fbDiv)/255;		
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * ((mv >>> 8) & 0x000000FF))/fbDiv)/255;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*((sv & 0xFF) * ((mv >>> 16) & 0x000000FF))/fbDiv)/255;
					
					if(fbA > 255) fbA = 255;
					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;	
					
					
					
					// The sum is rounded by 0x7F and clamped.
					int da = ((((sv & 0x000000FF)*faA) + ((dv >>> 24)*fbA) + 0x7F)/255);
					if(da > 255) da = 255;
					// With fb 255 a channel is unchanged: red 200 gives (51000 + 127)/255 = 200.
					// In the example above, alpha is (255*127 + 128*255 + 127)/255 = 255.
					final int dr = (((((dv >>> 16) & 0x000000FF)*fbR) + 0x7F)/255);
					final int dg = (((((dv >>> 8) & 0x000000FF)*fbG) + 0x7F)/255);
					final int db = ((((dv & 0x000000FF)*fbB) + 0x7F)/255);					
					final int drv = ((da << 24) | (dr << 16) | (dg << 8) | (db));
					
					dstRawStorage[dstIx] = drv;
					
					++srcIx; ++dstIx; ++maskImageIx;
				}
			}
		}
	}
}
