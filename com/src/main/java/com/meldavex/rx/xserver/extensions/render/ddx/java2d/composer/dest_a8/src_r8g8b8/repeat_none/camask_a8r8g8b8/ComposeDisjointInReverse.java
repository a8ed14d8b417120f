/*
 * Rewrites an 8-bit alpha destination in place with a disjoint in-reverse blend: each destination
 * alpha is scaled by a factor built from itself and the alpha byte of a 32-bit mask pixel. compose
 * clips each box of the destination region, or the drawable's extents when none is given, to the
 * source size placed at dstX, dstY. It then walks destination bytes and mask ints in step. Source
 * pixels are never read; only the source width, height and translation matter.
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

public class ComposeDisjointInReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage) {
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

		// Negative source coordinates shift the destination origin instead, keeping the mapping
		// between them.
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
			
			// The lower bounds reduce to dstX and dstY; the upper bounds add the source extent.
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
				// The mask is aligned with dstX, dstY.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; ++x) {
					// da = (sa*fa + da*fb + .5) / 255

					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int fbA;
					int fbDiv = dv & 0xFF;
					// A zero destination forces fb to 0, though the result would be 0 anyway
					// because fb multiplies dest.
					if (fbDiv == 0) {
						fbA = Integer.MAX_VALUE;
					} else {
						// fb is 255 minus 255 * (255 - maskAlpha) / dest, or 0 past 255. For
						// example, dest 200 with mask alpha 128 gives 161, so fb is 94 and da =
						// (18800 + 127) / 255 = 74.
						fbA = (255 * ((mv >>> 24) ^ 0xFF)) / fbDiv;
					}
					if (fbA > 255) {
						fbA = 0;
					} else {
						fbA = 255 ^ fbA;
					}
					
					// Mask alpha 255 makes fb 255 and keeps dest; mask alpha 0 makes fb 0 and
					// clears it. The result never exceeds dest, so no clamp is needed.
					int da = (((dv & 0xFF) * fbA + 0x7F) / 0xFF);
					dstRawStorage[dstix] = (byte) (da);
					
					dstix += 1;
					++maskix;
				}
			}
		}
	}
}
