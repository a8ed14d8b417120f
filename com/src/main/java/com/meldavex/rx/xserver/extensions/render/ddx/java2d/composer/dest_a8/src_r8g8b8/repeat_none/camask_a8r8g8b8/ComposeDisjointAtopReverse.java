/*
 * Rewrites an 8-bit alpha destination in place with a disjoint atop-reverse blend, in which the
 * source alpha counts as 255 and each pixel's weight comes from the top byte of a 32-bit mask
 * image. The constructor keeps the mask. compose walks each box of the destination region, or the
 * whole drawable when none is given, clipped to a source-sized rectangle placed at dstX, dstY.
 * Inside that rectangle it moves a destination byte index and a mask int index together. No source
 * pixel is read; only the source size and surface translation bound the area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointAtopReverse implements IComposer {
	/**
	 * Read as packed ints, one per pixel, with rows exactly as long as the image width; only the
	 * alpha byte is used.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(
			Picture srcPicture,
			Picture dstPicture,
			Region dstClipOnSurface,
			int srcX, 
			int srcY, 
			int dstX, 
			int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth(); 

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin shifts the destination by the same amount, so srcX -3 with dstX
		// 10 becomes 0 and 13, and clipping starts where source pixel 0 lands.
		if (srcX < 0) {
			dstX = dstX - srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY = dstY - srcY;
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
			
			// Because srcX + toDestX equals dstX, each box is clamped to dstX up to dstX + srcX2 -
			// srcX; a box that ends up empty skips both loops.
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
			
			for (int y = dy1; y < dy2; ++y) {
				int dstix = y * dstStride + dx1;
				// The mask is indexed relative to dstX, dstY, so mask pixel 0,0 lies under the
				// destination origin.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {
					// da = (sa*fa + da*fb + .5) / 255

					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int faA;
					int faDivA = mv >>> 24;
					if (faDivA == 0) {
						faA = Integer.MAX_VALUE;
					} else {
						// fa is 255 * (255 - dest) / maskAlpha, capped at 255; a zero mask alpha
						// saturates it.
						faA = (255 * (255 - (dv & 0xFF))) / faDivA;
					}
					if (faA > 255) {
						faA = 255;
					}
					
					int fbA;
					int fbDiv = dv & 0xFF;
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						// fb is 255 minus 255 * (255 - maskAlpha) / dest, or 0 when that quotient
						// passes 255 or dest is 0; XOR with 255 equals subtraction for values 0 to
						// 255.
						fbA = (255 * ((mv >>> 24) ^ 0xFF)) / fbDiv;
					}
					if (fbA > 255) {
						fbA = 0;
					} else {
						fbA = 255 ^ fbA;
					}
					
					// Example: dest 128 and mask alpha 64 give fa 506, clamped to 255, and fb 380,
					// turned to 0. So da = (16320 + 127) / 255 = 64.
					int da = ((((mv >>> 24) * faA) + (dv & 0xFF) * fbA + 0x7F) / 0xFF);
					// The two weighted terms together can pass one byte, so the sum is capped
					// before the store.
					if (da > 255) {
						da = 255;
					}
					
					dstRawStorage[dstix] = (byte) (da);
					
					dstix += 1;
					++maskix;
				}
			}
		}
	}
}
