/*
 * Rescales the existing ARGB destination pixels in place by a disjoint in-reverse factor derived
 * from a per-channel mask and the destination alpha. The source picture is used only for its size
 * and translation, to bound the affected area; its pixels are never read. compose uses the whole
 * drawable when the clip is missing and shifts negative source offsets onto the destination. It
 * then trims each clip box and scales every channel of each covered pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Src RGB, component alpha mask RGB, Dst REPEATNONE ARGB; 
 * 
 * CompositeComponentAlphaDisjointInReverse  (PictOpDisjointInReverse) 
 * 
 */
public class ComposeDisjointInReverse implements IComposer {

	// TODO: special case rotated

	private final BufferedImage maskImage;
	
	/**
	 * The mask must be backed by a DataBufferInt, because compose casts its buffer and uses the
	 * image width as the row stride.
	 */
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); 


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip lets every pixel of the destination drawable be rescaled.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The source extent, moved by its surface translation, still limits which destination
		// pixels change, even though no source pixel is read.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1(); 
			int dx2 = box.getX2(); 
			int dy2 = box.getY2(); 

			if (dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			
			if (dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			if (dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			
			if (dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}

			
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// The mask is indexed relative to the adjusted destination origin, so mask (0,0)
				// maps to dstX, dstY.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
			
					///////////////////////////////
					// Fa: 0
					// Fb: max(1 - (1 - maskA)/Ad, 0)

					// Divisor is the destination alpha (Ad)
					int fbDiv = (dv >>> 24);						
					// With Ad = 0, all four factors end as 0, so a fully transparent destination
					// pixel is written as 0. Otherwise the alpha factor is 0 / Ad = 0, which
					// becomes 255 and leaves alpha unchanged: (Ad * 255 + 127) / 255 = Ad.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv;
					
					// A ratio above 255 clamps the factor to 0. Example: Ad = 128 and mask G = 200
					// give 255 * 55 / 128 = 109 and a factor of 146, so destination G = 100
					// becomes (14600 + 127) / 255 = 57.
					fbA = (fbA > 255) ? 0 : 255 - fbA;			// max(1 - (1 - maskA)/Ad, 0)
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Each product is at most 255 * 255, and adding 127 rounds it, so results stay
					// within 0..255 without a clamp.
					int da = (((dv >>> 24) * fbA + 127) / 255);
					int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
					int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
					int db = ((dv & 0xFF) * fbB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
					
		}
	}

}
