/*
 * Composites an A8R8G8B8 source onto an A8R8G8B8 destination through a per-channel A8R8G8B8 mask,
 * using disjoint in factors. The destination factor is zero, so each written pixel is the source
 * scaled by fa alone. The clip defaults to the whole destination drawable. Each box is trimmed to
 * the source rectangle in destination space, and rows are walked with matching source, destination
 * and mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointIn implements IComposer {
	/**
	 * Component-alpha mask; the cast in compose requires DataBufferInt backing, and its width is
	 * used as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Destination storage must be an int[] of packed ARGB; a different array type makes the
		// cast throw.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if(dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin is pulled to zero and the destination origin pushed by the same
		// amount, so the offset between them is kept.
		if(srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1(), dy1 = box.getY1();
			int dx2 = box.getX2(), dy2 = box.getY2();
			
			// Trim the box to the source extent in destination coordinates; boxes outside it end
			// up empty and are skipped.
			if(dx1 < srcX + toDestX) {
				dx1 = srcX + toDestX;
			}
			if(dy1 < srcY + toDestY) {
				dy1 = srcY + toDestY;
			}

			if(dx2 > srcX2 + toDestX) {
				dx2 = srcX2 + toDestX;
			}
			if(dy2 > srcY2 + toDestY) {
				dy2 = srcY2 + toDestY;
			}
			
			for(int y = dy1 ; y < dy2 ; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask is addressed relative to the destination origin, not the source.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Destination alpha is read only to build fa, and the destination colour
					// itself does not reach the output.
					int faDivA = mv >>> 24;
					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = (mv) & 0xff;
					
					// (1 - dst.a) / mask, per channel
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;
					
					// fa = 1 - min(1, (1 - dst.a) / mask)
					faA = faA > 255 ? 0 : 255 - faA;
					faR = faR > 255 ? 0 : 255 - faR;
					faG = faG > 255 ? 0 : 255 - faG;
					faB = faB > 255 ? 0 : 255 - faB;
					
					// fb = 0;
					// dest = sv * fa + dv * fb
					int da = ((sv >>> 24) * faA + 127) / 255;
					int dr = (((sv >>> 16) & 0xff) * faR + 127) / 255;
					int dg = (((sv >>> 8) & 0xff) * faG + 127) / 255;
					int db = (((sv) & 0xff) * faB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
