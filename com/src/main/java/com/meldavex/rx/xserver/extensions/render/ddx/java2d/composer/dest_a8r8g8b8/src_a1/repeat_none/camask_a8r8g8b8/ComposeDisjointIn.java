/*
 * Composites a one-bit source through the alpha of an ARGB mask into a 32-bit ARGB destination,
 * replacing each covered pixel with an alpha-only value. compose walks each destination clip box,
 * trimmed to the source extent. For each pixel it derives a factor from destination alpha and mask
 * alpha, then scales the mask alpha by that factor where the source bit is set. The mask's colour
 * channels are never read.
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

public class ComposeDisjointIn implements IComposer {
	
	
	/**
	 * Must be backed by a DataBufferInt because compose casts its buffer; rows are its width apart
	 * and indexing starts at (dstX, dstY).
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(BufferedImage maskImage) {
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
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Negative source offsets move onto the destination origin, so source indices stay
		// non-negative while the mapping is kept.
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
					// Reads bit srcix & 31, counting from the most significant end, of word srcix
					// >> 5.
					int sv = (srcRawStorage[srcix >> 5] >>> (Integer.SIZE - 1 - (srcix & (Integer.SIZE - 1)))) & 1;
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					/* Source factor divisor comes from the mask alpha */
					int faDivA = (mv >>> 24);
					/* Replace division by zero with max value */
					int faA = faDivA == 0 ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivA);
					
					// A zero mask alpha or a quotient above 255 gives 0, otherwise 255 minus the
					// quotient; Da 200 and mask alpha 255 give quotient 55, faA 200 and, with sv
					// 1, da 200.
					faA = faA > 255 ? 0 : (255 - faA);

					// da is 0 where sv is 0, otherwise the mask alpha times faA, rounded to
					// nearest.
					int da = (sv * faA * faDivA + 255 / 2) / 255;

					// Red, green and blue are written as 0, so the destination colour is discarded
					// even where da is 0.
					dstRawStorage[dstix] = da << 24;
				}
			}
		}
	}
		
	
}
