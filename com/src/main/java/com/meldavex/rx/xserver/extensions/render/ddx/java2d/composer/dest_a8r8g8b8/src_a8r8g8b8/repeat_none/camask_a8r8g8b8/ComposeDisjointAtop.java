/*
 * Composites an A8R8G8B8 source onto an A8R8G8B8 destination through an A8R8G8B8 mask, with
 * disjoint atop factors worked out separately for each colour channel. The result is written
 * straight into the destination's int pixel array. The destination clip, or the whole drawable
 * when none is given, is walked box by box. Each box is cut to the source rectangle as mapped into
 * destination space. Each row is then scanned with three running indices, one each into the
 * source, destination and mask storage.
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

public class ComposeDisjointAtop implements IComposer {
	/**
	 * Mask whose four 8-bit channels each act as a separate coverage value; its data buffer must
	 * be a DataBufferInt or the cast in compose throws.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// Raw storage must be an int[] of packed ARGB pixels, addressed as y * stride + x.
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

		// A negative source origin is moved to zero and the destination origin is shifted by the
		// same amount, so the source-to-destination offset stays fixed: srcX -3, dstX 10 becomes
		// srcX 0, dstX 13, and toDestX stays 13.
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
			
			// Clamp the box to the source extent mapped into destination space; a box wholly
			// outside ends with dx1 >= dx2 or dy1 >= dy2 and touches no pixel.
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
				// The source index follows the destination pixel back through the offset, while
				// the mask index is taken relative to the (possibly shifted) destination origin.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Each mask channel divides that channel's source factor; a zero channel
					// yields Integer.MAX_VALUE, which the next step turns into fa 0. Example: dst
					// alpha 128, mask 255 gives 255*127/255 = 127, so fa = 128.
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
					
					// Destination alpha divides the inverted mask channels; alpha 0 gives
					// MAX_VALUE, clamped to 255 (fb = 1). Example: dst alpha 128, mask 64 gives
					// 255*191/128 = 380, clamped to 255.
					int fbDiv = dv >>> 24;
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 16) & 0xff)) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - ((mv) & 0xff)) / fbDiv;
					
					
					// fb = min(1, (1 - mask) / dst.a)
					if(fbA > 255) fbA = 255;
					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;
					
					// dest = sv * fa + dv * fb
					int da = ((sv >>> 24) * faA + (dv >>> 24) * fbA + 127) / 255;
					// Adding 127 before dividing by 255 rounds to nearest; the two products can
					// sum past 255*255, so each channel is clamped to 8 bits. Example: source
					// alpha 255, fa 128, fb 0 gives 32767/255 = 128.
					if(da > 255) da = 255;
					int dr = (((sv >>> 16) & 0xff) * faR + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
					if(dr > 255) dr = 255;
					int dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
					if(dg > 255) dg = 255;
					int db = (((sv) & 0xff) * faB + ((dv) & 0xff) * fbB + 127) / 255;
					if(db > 255) db = 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
