/*
 * Blends an RGB source through a per-channel mask into an ARGB destination using disjoint
 * atop-reverse factors, and overwrites the destination pixels in place. The single compose method
 * first fetches the three int pixel arrays and their strides. It uses the whole drawable when no
 * clip is given, moves negative source offsets onto the destination, and trims every clip box to
 * the area the source covers. Each remaining pixel gets one source factor and one destination
 * factor per channel, both scaled to 0..255, and the four blended bytes are packed back. The
 * source's top byte is never read.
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
 * Src RGB, component alpha mask RGB, Dst ARGB; 
 * 
 * 
 * CompositeComponentAlphaDisjointAtopReverse (PictOpDisjointAtopReverse) 
 * 
 */
public class ComposeDisjointAtopReverse implements IComposer {

	// TODO: special case rotated
	
	private final BufferedImage maskImage;
	
	/**
	 * The mask must be backed by a DataBufferInt, because compose casts its buffer and indexes it
	 * with the image width as the row stride.
	 */
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); 
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); 


		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip makes the whole destination drawable eligible for compositing.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is clamped to zero and the destination origin moves by the same
		// amount. For example, srcX = -3 and dstX = 10 become srcX = 0 and dstX = 13, so the first
		// three columns are skipped.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// This offset maps source to destination coordinates; srcX + toDestX always equals dstX,
		// so the left and top clamps below start each box at the destination origin.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1(); 
			int dx2 = box.getX2(); 
			int dy2 = box.getY2(); 

			// After these four clamps, a box lying wholly outside the source footprint gives dx1
			// >= dx2 or dy1 >= dy2, and the loops below do nothing for it.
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
				// Three parallel indices advance together along the row. The mask is addressed
				// relative to the adjusted destination origin, so mask pixel (0,0) lands at dstX,
				// dstY.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
			
					///////////////////////////////
					// Fa: min((1 - Ad)/maskA, 1)
					// Fb: max(1 - (1 - maskA)/Ad, 0)

					int faDivA = 255;								// source full alpha
					int faDivR = (mv >>> 16) & 0xFF;				// mask component R
					int faDivG = (mv >>> 8) & 0xFF;					// mask component G
					int faDivB = mv & 0xFF;							// mask component B

					// Component alpha - (255 - (dv >>> 24)) = (1 - Ad)
					int faA = (255 * (255 - (dv >>> 24))) / 255;	// min((1 - Ad)/maskA, 1)
					// A zero mask channel is given MAX_VALUE, which the clamp below turns into a
					// full 255 factor. Example: Ad = 128 and mask R = 200 give 255 * 127 / 200 =
					// 161.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					
					faA = (faA > 255) ? 255 : faA;
					faR = (faR > 255) ? 255 : faR;				// overflow protection
					faG = (faG > 255) ? 255 : faG;
					faB = (faB > 255) ? 255 : faB;
					
					// Divisor is the destination alpha (Ad)
					int fbDiv = (dv >>> 24);						
					// With Ad = 0, every destination factor becomes 0 after the next step;
					// otherwise the alpha factor is 0 / Ad = 0 and ends as 255. Example: Ad = 128
					// and mask R = 200 give 255 * 55 / 128 = 109, so fbR = 146.
					int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (mv & 0xFF))) / fbDiv;
					
					fbA = (fbA > 255) ? 0 : 255 - fbA;			// max(1 - (1 - maskA)/Ad, 0)
					fbR = (fbR > 255) ? 0 : 255 - fbR;
					fbG = (fbG > 255) ? 0 : 255 - fbG;
					fbB = (fbB > 255) ? 0 : 255 - fbB;

					// Adding 127 before dividing by 255 rounds to nearest instead of truncating.
					int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
					da = (da > 255) ? 255 : da;

					int dr = ((((sv >>> 16) & 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255);
					dr = (dr > 255) ? 255 : dr;

					int dg = ((((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255);
					dg = (dg > 255) ? 255 : dg;
					
					int db = (((sv & 0xFF) * faB + (dv & 0xFF) * fbB + 127) / 255);
					db = (db > 255) ? 255 : db;
					
					// Every channel is at most 255 here, so the shifts pack without overlap.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
					
		}
	}

}
