/*
 * Applies a disjoint-XOR composite from an 8-bit alpha-only source into an a8r8g8b8 destination,
 * through a per-channel a8r8g8b8 mask, and writes the destination pixels in place. compose reads
 * the raw int and byte arrays of both drawables and of the mask image, and moves a negative source
 * origin onto the destination. It then walks each box of the destination clip, cut to the source
 * area. For each pixel it forms a source weight and a destination weight in 0..255 fixed point and
 * blends the two alphas with them, while the colour comes only from the destination. Source,
 * destination and mask indices advance together, one pixel at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointXor implements IComposer {
	/**
	 * Mask pixels are read as packed a8r8g8b8 ints, and the mask origin sits at (dstX, dstY) after
	 * the origin shift below.
	 */
	private final BufferedImage maskImage;
	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, 
			int srcX, int srcY, int dstX,
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int dstAccess[] = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte srcAccess[] = (byte[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		// The cast needs an int-backed image, and the mask width serves as its row length.
		int maskAccess[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// Without a clip, the whole destination drawable extent is composed.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		
		// A negative source origin is dropped to zero and the destination origin moves by the same
		// amount, so srcX -4 with dstX 10 becomes srcX 0 and dstX 14, and no source index starts
		// below zero.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}		
		Point xlat = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcWidth = xlat.x + srcPicture.getDrawable().getWidth();
		int srcHeight = xlat.y + srcPicture.getDrawable().getHeight();
		
		int srcRightToDest = dstX;
		// Adding srcLeftToDest (dstX - srcX) turns a source column into a destination column, and
		// srcTopToDest does the same for rows.
		int srcLeftToDest = srcRightToDest - srcX;
		int srcBottomToDest = dstY;
		int srcTopToDest = srcBottomToDest - srcY;		
		
		for(Box box: dstClipOnSurface) {
			// clip the box to the source area mapped onto the destination
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			if(x1 < (srcX + srcLeftToDest))
				x1 = (srcX + srcLeftToDest);
			if(y1 < (srcY + srcTopToDest))
				y1 = (srcY + srcTopToDest);
			if(x2 > (srcWidth + srcLeftToDest))
				x2 = (srcWidth + srcLeftToDest);
			if(y2 > (srcHeight+ srcTopToDest))
				y2 = (srcHeight + srcTopToDest);
			
			for(int y = y1; y < y2; y++) {
				int srcix = ((y - srcTopToDest) * srcStride) + (x1-srcLeftToDest);
				int dstix = (y * dstStride) + x1;
				int maskix = ((y - dstY) * maskStride) + (x1-dstX);
				for(int x = x1; x < x2; x++){
					int sv = (srcAccess[srcix]);
					int dv = (dstAccess[dstix]);
					int mv = (maskAccess[maskix]);
					int alphaDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
					int alphaDivR = (mv >>> 16) & 0xff;
					int alphaDivG = (mv >>> 8) & 0xff;
					int alphaDivB = mv & 0xff;
					int fa, fb;
					// fa = min(1, (1 - dest alpha) / mask), per channel, with source alpha * mask
					// for alpha
					fa = (alphaDivA == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / alphaDivA;
					int faR = (alphaDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / alphaDivR;
					int faG = (alphaDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / alphaDivG;
					int faB = (alphaDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / alphaDivB;
					if(fa > 255) fa = 255;
					if(faR > 255) faR = 255;
					if(faG > 255) faG = 255;
					if(faB > 255) faB = 255;
					// fb = min(1, (1 - source alpha * mask) / dest alpha), per channel
					int fbDiv = dv >>> 24;
					// Example: when both alphas are 255, fa and fb are both 0 and the pixel
					// becomes fully transparent. When the destination alpha is 0, fa and fb both
					// clamp to 255, so the result alpha equals the masked source alpha.
					fb = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (((sv & 0xff) * (mv >>> 24) + 127) / 255))) / fbDiv;
					int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255))) / fbDiv;
					int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (((sv & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255))) / fbDiv;
					int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - (((sv & 0xff) * (mv & 0xff) + 127) / 255))) / fbDiv;
					if(fb > 255) fb = 255;
					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;
										
					//output_a = a_s * f_a + a_d * f_b;
					int a_s = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
					int a_d = dstAccess[dstix] >>> 24;
					int a = ((a_s * fa) + (a_d * fb) + 127) / 255;
					// Each of the two products can reach 65025, so the sum can pass 255 after the
					// divide and is clamped to a byte.
					if(a > 255) a = 255;
					// the a8 source has no color, only the destination contributes
					int r= ( ((((dstAccess[dstix] >>>16)&0xff) * fbR)+127) / 255);
					int g = ( ((((dstAccess[dstix] >>>8 )&0xff) * fbG)+127) / 255);
					int b = ( ((((dstAccess[dstix]       )&0xff) * fbB)+127) / 255);
					int nPixel = (a << 24) | (r << 16) | (g << 8) | b;
					dstAccess[dstix] =nPixel;
					srcix++;
					dstix++;
					maskix++;
				}			
			}
		}
	}

}
