/*
 * Blends an RGB source through a per-channel mask into an ARGB destination using disjoint-in
 * factors, and overwrites the destination pixels in place. compose gathers the pixel arrays and
 * strides and uses the whole drawable when no clip is passed. It then shifts negative source
 * offsets onto the destination and trims each clip box to the source footprint. For each pixel
 * only the source term survives: each source channel is scaled by its own factor, the destination
 * colour is discarded, and the new alpha is the alpha factor itself. The source's top byte is
 * never read.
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
 * CompositeComponentAlphaDisjointIn  (PictOpDisjointIn) 
 * 
 */
public class ComposeDisjointIn implements IComposer {

	// TODO: special case rotated
	
	private final BufferedImage maskImage;
	
	/**
	 * The mask image must be backed by a DataBufferInt, because compose casts its buffer and uses
	 * the width as the row stride.
	 */
	public ComposeDisjointIn(BufferedImage maskImage) {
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

		// A null clip lets the composite cover the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Negative source offsets are zeroed and the destination origin is shifted by the same
		// amount, which also moves where the mask origin lands.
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
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1(); 
			int dx2 = box.getX2(); 
			int dy2 = box.getY2(); 

			// Since srcX + toDestX equals dstX, boxes start no earlier than the destination origin
			// and end where the source extent maps. If the trimmed box is empty, the loops skip
			// it.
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
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Mask coordinates are relative to the adjusted destination origin.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++){
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
			
					///////////////////////////////
					// Fa: max(1 - (1 - Ad)/maskA, 0)
					// Fb: 0

					int faDivA = 255;								// source full alpha
					int faDivR = (mv >>> 16) & 0xFF;				// mask component R
					int faDivG = (mv >>> 8) & 0xFF;					// mask component G
					int faDivB = mv & 0xFF;							// mask component B

					// Component alpha - (255 - (dv >>> 24)) = (1 - Ad)
					int faA = (255 * (255 - (dv >>> 24))) / 255;	// (1 - Ad)/maskA
					// A zero mask channel becomes MAX_VALUE, so the step below turns it into a
					// factor of 0.
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
					
					// A ratio above 255 means it exceeds one and clamps the factor to 0; otherwise
					// the factor is 255 minus the ratio. Example: Ad = 128 and mask R = 200 give
					// 255 * 127 / 200 = 161, so the factor is 94.
					faA = (faA > 255) ? 0 : 255 - faA;			// max(1 - (1 - Ad)/maskA, 0)
					faR = (faR > 255) ? 0 : 255 - faR;			// overflow protection
					faG = (faG > 255) ? 0 : 255 - faG;
					faB = (faB > 255) ? 0 : 255 - faB;
					
					
					int da = faA;
					// Rounded multiply by the factor: source R = 100 with factor 94 gives (9400 +
					// 127) / 255 = 37. The results never exceed 255, so no clamp is needed.
					int dr = ((((sv >>> 16) & 0xFF) * faR  + 127) / 255);
					int dg = ((((sv >>> 8) & 0xFF) * faG + 127) / 255);
					int db = (((sv & 0xFF) * faB + 127) / 255);
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
					
		}
	}

}
