/*
 * Blends source and destination per channel through a mask, and writes each result back into the
 * destination buffer in place. compose trims every clip box to the source rectangle mapped to
 * destination space. It then reads source, destination and mask words in lockstep, with the mask's
 * top-left at (dstX, dstY). Each factor is computed per pixel from the current dest alpha and mask
 * bytes, then clamped to 0-255 before blending.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Applies disjoint xor with a per-channel mask. The source channel is scaled by its mask channel
 * and by min(1, (1 - dest alpha)/mask) and the destination by min(1, (1 - mask)/dest alpha). A zero divisor gives
 * Integer.MAX_VALUE, clamped to factor 255.
 */
public class ComposeDisjointXor implements IComposer {
	/**
	 * Mask fixed at construction. The red weight is the low byte, green is bits 8-15 and blue is
	 * bits 16-23.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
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
		int srcStride = srcBuffer.getStorageStride();

		int[]maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is folded into the destination origin, keeping the source index
		// non-negative.
		if (srcX<0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = (translation.x + srcPicture.getDrawable().getWidth());
		int srcY2 = (translation.y + srcPicture.getDrawable().getHeight());

		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;

		int sv,dv,da,dr,dg,db,x,y,srcix,dstix,maskix,dx1,dy1,dx2,dy2;
		int mv;

		int faA, faR, faG, faB, faDivA, faDivR, faDivG, faDivB;
		int fbA, fbR, fbG, fbB, fbDiv;

		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// Clipping to the source bounds keeps the source index inside its rows; an empty
			// result skips the box.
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

			for (y = dy1; y < dy2; y++) {
				// Maps the destination column back to the source through the toDestX and toDestY
				// offsets.
				srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					faDivA = 255;
					faDivR = mv & 0xFF;
					faDivG = (mv>>>8) & 0xFF;
					faDivB = (mv>>>16) & 0xFF;

					// faA needs no zero check because it reduces to 255 - dest alpha; dest alpha
					// 128 gives 127.
					faA = 255*((255 - (dv >>> 24)))/255;
					// Example: dest alpha 128 with mask red 64 gives 32385/64 = 506, clamped to
					// 255. Mask red 0 gives MAX_VALUE, which also clamps to 255.
					faR = faDivR == 0 ? Integer.MAX_VALUE : (255*((255 - (dv >>> 24)))) / faDivR;
					faG = faDivG == 0 ? Integer.MAX_VALUE : (255*((255 - (dv >>> 24)))) / faDivG;
					faB = faDivB == 0 ? Integer.MAX_VALUE : (255*((255 - (dv >>> 24)))) / faDivB;
					if (faA > 255) faA = 255;
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					fbDiv = (dv >>> 24);
					// fbA is 0 for any nonzero dest alpha; for dest alpha 0 it clamps to 255 but
					// multiplies zero.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0) / fbDiv;
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-(mv & 0xFF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>8) & 0xFF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>16) & 0xFF))) / fbDiv;
					if (fbA > 255) fbA = 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// With dest alpha 128, da = (255*127 + 127)/255 = 127. With dest alpha 0, faA
					// is 255 and da is 255.
					da = ((255 * faA + ((dv >>> 24)) * fbA + 127) / 255);
					if (da > 255) da = 255;
					// Source red is scaled by its mask channel and rounded back to 0-255 before
					// faR weights it. The destination product carries the 127 that rounds the
					// whole sum.
					dr = ((((((sv>>>16)&0xFF) * (mv & 0xFF) + 127) / 255) * faR + ((((dv>>>16)&0xFF)) * fbR + 127))/ 255);
					if (dr > 255) dr = 255;
					dg = ((((((sv>>>8)&0xFF) * ((mv>>>8) & 0xFF) + 127) / 255) * faG + ((((dv>>>8)&0xFF)) * fbG + 127))/ 255);
					if (dg > 255) dg = 255;
					db = ((((((sv)&0xFF) * ((mv>>>16) & 0xFF) + 127) / 255) * faB + ((((dv)&0xFF)) * fbB + 127))/ 255);
					if (db > 255) db = 255;

					// The clamps keep each channel at or below 255, so the 0xFF masks never drop
					// high bits.
					dstRawStorage[dstix] = ((da&0xFF) << 24) | ((dr&0xFF) << 16) | ((dg&0xFF) << 8) | (db&0xFF);
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
