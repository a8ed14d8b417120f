/*
 * Blends each source pixel, with alpha in the top byte over red, green and blue, onto a
 * destination int array that keeps only red, green and blue, and writes the result in place. Each
 * clip box is trimmed to where the offset source lies, then walked row by row with running indices
 * into both buffers. Both weights come from the source alpha alone, and each channel is weighted,
 * rounded, clamped and repacked with a zero top byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Conjoint XOR composite of an a8r8g8b8 source onto an r8g8b8 destination,
 * computed per pixel in a plain loop.
 */
public class ComposeConjointXor implements IComposer {

	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int x, int y, int transX, int transY) {
		// These the DDX implementations.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// These are the buffers
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if (dstClipOnSurface == null) {
			// create the region only if supplied region is null.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source offset is folded into the destination offset, so x = -3 with transX =
		// 10 becomes x = 0 with transX = 13.
		if (x < 0) {
			transX -= x;
			x = 0;
		}

		if (y < 0) {
			transY -= y;
			y = 0;
		}

		Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + t.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + t.y;

		// Destination column j reads source column j - sxO; since x + sxO equals transX, no box
		// starts before the destination offset.
		int sxO = transX - x;
		int syO = transY - y;

		for (Box box : dstClipOnSurface) {
			int xStart = box.getX1();
			int yStart = box.getY1();
			int xEnd = box.getX2();
			int yEnd = box.getY2();

			if (xStart < x + sxO) {
				xStart = x + sxO;
			}

			if (yStart < y + syO) {
				yStart = y + syO;
			}

			if (xEnd > srcX2 + sxO) {
				xEnd = srcX2 + sxO;
			}

			if (yEnd > srcY2 + syO) {
				yEnd = srcY2 + syO;
			}

			for (int i = yStart; i < yEnd; i++) {
				int srcix = (i - syO) * srcStride + (xStart - sxO);
				int dstix = i * dstStride + xStart;
				for (int j = xStart; j < xEnd; j++, srcix++, dstix++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int divSa = sv >>> 24;
					
					// Zero alpha takes the MAX_VALUE branch, which avoids a division by zero, and
					// lands on fa = 0; alpha 255 gives a quotient of 255, which also yields fa =
					// 0.
					int fa = divSa == 0 ? Integer.MAX_VALUE : 255 * 255 / divSa;
					fa = fa>255 ? 0 : 255 - fa;
					
					int divDa = 255;
					// With divDa at 255, fb is 255 minus the source alpha, so alpha 64 gives 191.
					int fb = 255 * (sv >>> 24) / divDa;
					fb = fb>255 ? 0 : 255 - fb;
					
					int dstr = ((sv >>> 16) & 0xff) * fa + ((dv >>> 16) & 0xff) * fb;
					// Adding 127 before dividing rounds to nearest: a destination red of 200 with
					// fb = 191 gives 38327 / 255 = 150.
					dstr = (dstr + 127) / 255;
					dstr = dstr > 255 ? 255 : dstr;
					
					int dstg = ((sv >>> 8) & 0xff) * fa + ((dv >>> 8) & 0xff) * fb;
					dstg = (dstg + 127) / 255;
					dstg = dstg > 255 ? 255 : dstg;
					
					int dstb = ((sv) & 0xff) * fa + ((dv) & 0xff) * fb;
					dstb = (dstb + 127) / 255;
					dstb = dstb > 255 ? 255 : dstb;
					
					dstRawStorage[dstix] = (dstr << 16) | (dstg << 8) | dstb;
				}
			}
		}		
	}

}
