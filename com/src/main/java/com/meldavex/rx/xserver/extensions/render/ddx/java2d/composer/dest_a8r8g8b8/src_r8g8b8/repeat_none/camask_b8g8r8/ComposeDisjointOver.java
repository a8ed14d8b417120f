/*
 * Reads source, destination and mask pixels in lockstep and writes each blended word back into the
 * destination buffer. Each clip box is first trimmed to the source rectangle shifted by the
 * destination offset. Both surface buffers must hold int arrays, and the mask's top-left aligns
 * with (dstX, dstY).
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
 * Applies disjoint over with a per-channel mask. The source term has factor 1, and the destination
 * is scaled by min(1, (1 - mask)/dest alpha). The source has no alpha byte, so it counts as
 * opaque; its colour is scaled by the mask.
 */
public class ComposeDisjointOver implements IComposer {
	/**
	 * Int-packed mask whose low byte weights red, bits 8-15 green and bits 16-23 blue.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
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

		// A null clip means the whole destination drawable extent is composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is folded into the destination origin, so source indexing never
		// starts left of or above zero.
		if (srcX<0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY<0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// srcX2 and srcY2 are the source's right and bottom edges, offset by its surface
		// translation.
		int srcX2 = (translation.x + srcPicture.getDrawable().getWidth());
		int srcY2 = (translation.y + srcPicture.getDrawable().getHeight());

		int toDestX = dstX-srcX;
		int toDestY = dstY-srcY;

		int sv,dv,da,dr,dg,db,x,y,srcix,dstix,maskix,dx1,dy1,dx2,dy2;
		int mv;

		int fbA, fbR, fbG, fbB, fbDiv;

		for (Box box : dstClipOnSurface) {
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();

			// Trims the box so that no pixel maps outside the source. When a trimmed range is
			// empty or inverted, the loops skip the box.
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
				// Maps the row's first destination column back into the source through toDestX and
				// toDestY.
				srcix = (y-toDestY) * srcStride + (dx1-toDestX);
				dstix = y * dstStride + dx1;
				maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (x = dx1; x < dx2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					fbDiv = (dv >>> 24);
					// fbA is 0 when dest alpha is nonzero. When dest alpha is 0 it becomes
					// MAX_VALUE and then 255, but it multiplies zero either way.
					fbA = fbDiv == 0 ? Integer.MAX_VALUE : (0) / fbDiv;
					// Example: dest alpha 128 with mask red 0 gives 65025/128 = 508, clamped to
					// 255. A full mask red of 255 gives 0.
					fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-(mv & 0xFF))) / fbDiv;
					fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>8) & 0xFF))) / fbDiv;
					fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255*(255-((mv>>>16) & 0xFF))) / fbDiv;
					if (fbA > 255) fbA = 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;

					// The destination alpha term is always zero, so alpha becomes (65025 +
					// 127)/255 = 255 for every pixel.
					da = ((255*255 + ((dv >>> 24)) * fbA + 127) / 255);
					if (da > 255) da = 255;
					// Sums can exceed 255 and would wrap under the 0xFF mask without the clamp.
					// For example, source 200 under mask 255, dest 100 and factor 255 give 76627/255 = 300,
					// stored as 255.
					dr = (((mv & 0xFF)*((sv>>>16)&0xFF) + (((dv>>>16)&0xFF)) * fbR + 127) / 255);
					if (dr > 255) dr = 255;
					dg = ((((mv>>>8) & 0xFF)*((sv>>>8)&0xFF) + (((dv>>>8)&0xFF)) * fbG + 127) / 255);
					if (dg > 255) dg = 255;
					db = ((((mv>>>16) & 0xFF)*((sv)&0xFF) + (((dv)&0xFF)) * fbB + 127) / 255);
					if (db > 255) db = 255;

					dstRawStorage[dstix] = ((da&0xFF) << 24) | ((dr&0xFF) << 16) | ((dg&0xFF) << 8) | (db&0xFF);
					// All three indices step right together; each new row recomputes them from y.
					++srcix;
					++dstix;
					++maskix;
				}
			}
		}
	}
}
