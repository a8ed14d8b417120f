/*
 * Blends a one-bit-per-pixel source through a per-channel ARGB mask into a 32-bit ARGB destination
 * buffer, in place. compose walks each destination clip box, trimmed to the source extent, and
 * reads one source bit, the destination pixel and the mask pixel at matching offsets. Per-channel
 * factors for source and destination come from the destination alpha and the mask channels, each
 * kept within 0..255. Only alpha gets a source term.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
	 * Must be backed by a DataBufferInt, since compose casts its buffer; its width is the row
	 * stride and its pixels are indexed relative to (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = ((int[]) surfaceBuffer.getRawStorage());
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = ((int[]) srcBuffer.getRawStorage());
		/* Source is one bit per pixel, most significant bit first; stride is counted in bits */ 
		int srcStride = srcBuffer.getStorageStride() << 5;
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is replaced by the extents of the whole destination drawable.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin becomes 0 and the destination origin shifts by the same amount,
		// so the mapping is kept: srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		// The source limits are the drawable's size plus the picture's surface translation.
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
			
			/* Loop boundary accounts for source clipping */
			if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
			if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
			if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
			if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
			
			for (int y = dy1; y < dy2; ++y) {
				/* srcix is in shifted format - has to shift-right before access */
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
					// Takes bit srcix & 31, counted from the top, of word srcix >> 5; srcix 37
					// reads word 1 shifted right by 26, which gives 0 or 1.
					int sv = (srcRawStorage[srcix >> 5] >>> (Integer.SIZE - 1 - (srcix & (Integer.SIZE - 1)))) & 1;
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					/* Per-channel source factor divisors come from the component-alpha mask */
					int faDivA = (mv >>> 24);
					int faDivR = (mv >>> 16) & 0xff;
					int faDivG = (mv >>> 8) & 0xff;
					int faDivB = mv & 0xff;
					/* Replace division by zero with max value */
					int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivA);
					int faR = faDivR == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivR);
					int faG = faDivG == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivG);
					int faB = faDivB == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivB);
					// A zero mask channel or a quotient above 255 yields 255; Da 200 with mask
					// alpha 255 gives 255 * 55 / 255 = 55.
					if (faA > 255) { faA = 255; }
					if (faR > 255) { faR = 255; }
					if (faG > 255) { faG = 255; }
					if (faB > 255) { faB = 255; }

					int fbDiv = (dv >>> 24);
					/* Replace division by zero with max value */
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * (mv >>> 24))) / fbDiv);
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * ((mv >>> 16) & 0xff))) / fbDiv);
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * ((mv >>> 8) & 0xff))) / fbDiv);
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * (mv & 0xff))) / fbDiv);
					
					// A zero destination alpha or a quotient above 255 yields 0, else 255 minus
					// the quotient; sv 1, Da 255 and mask red 128 give a quotient of 127 and fbR
					// 128.
					fbA = fbA > 255 ? 0 : (255 - fbA);
					fbR = fbR > 255 ? 0 : (255 - fbR);
					fbG = fbG > 255 ? 0 : (255 - fbG);
					fbB = fbB > 255 ? 0 : (255 - fbB);

					// The source carries no colour, so only alpha gets a source term, the source
					// bit times the mask alpha. Adding 127
					// rounds the division by 255, and the sum can exceed 255, hence the clamp.
					int da = (sv * faA * faDivA + (dv >>> 24) * fbA + 255 / 2) / 255;
					if (da > 255) { da = 255; }
					// Colour channels have no source term and are only the destination scaled by
					// its factor, so they stay within 0..255 because both operands do.
					int dr = (((dv >>> 16) & 0xff) * fbR + 255 / 2) / 255;
					int dg = (((dv >>> 8) & 0xff) * fbG + 255 / 2) / 255;
					int db = ((dv & 0xff) * fbB + 255 / 2) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
		
	
}
