package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Writes source colour into a b8g8r8 destination, each channel scaled by a factor taken from a
 * component-alpha mask. The area is bounded by the clip and by the source extent, and the source
 * never repeats.
 */
public class ComposeConjointIn implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(
			final Picture srcPicture, 
			final Picture dstPicture, 
			Region dstClipOnSurface,
			int srcX, 
			int srcY, 
			int dstX, 
			int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		
		// The mask must be backed by int storage, or this cast throws. Rows are indexed with the
		// image width as stride, so they must carry no padding.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			// NOTE: No picture's clip specified for the destination drawable specified
			// Use a whole area of the destination drawable as a composition area
			
			dstClipOnSurface = 
				RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Example: srcX = -3 and dstX = 10 become srcX = 0 and dstX = 13.
		if (srcX < 0) {
			// NOTE: Shift destination X coordinate, because source offset on X becomes negative
			dstX -= srcX;
			// Truncate source offset on X down to 0
			srcX = 0;
		}
		if (srcY < 0) {
			// NOTE: Shift destination Y coordinate, because source offset on Y becomes negative
			dstY -= srcY;
			// Truncate source offset on Y down to 0
			srcY = 0;
		}
		
		final Point translation = 
			PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		
		final int srcX2 = 
			srcPicture.getDrawable().getWidth() +
			translation.x;
		
		final int srcY2 = 
			srcPicture.getDrawable().getHeight() +
			translation.y;
		
		// The shift above leaves these differences unchanged; it only raises the lower clip edge.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clips each box to the source extent in destination space, so source and mask offsets
			// are never negative. A box outside it leaves dx1 >= dx2, and the loops skip it.
			// Example: toDestX 13, width 50 and translation.x 0 give columns 13 to 62.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				// Extract destination offset
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with source pixel (srcX, srcY).
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					final int sv = srcRawStorage[srcix];
					
					final int mv = maskRawStorage[maskix];
					
					// The mask is read as b8g8r8, with red in the low byte.
					final int faDivR = (mv >>> 0) & 0xff;
					final int faDivG = (mv >>> 8) & 0xff;
					final int faDivB = (mv >>> 16) & 0xff;
					
					// A zero mask byte maps to Integer.MAX_VALUE instead of dividing by zero.
					int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
					
					// 65025 / m is at least 255 for every m from 1 to 255, so each factor ends at
					// 255. For example, m = 100 gives 650, which is clamped to 255.
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					
					// The source is first scaled by its mask byte. Adding 127 rounds to nearest,
					// so a factor of 255 returns that value unchanged. The source alpha byte is
					// never read.
					final int dr = ((((((sv >>> 16) & 0xff) * faDivR + 127) / 255) * faR) + 127) / 255;
					final int dg = ((((((sv >>> 8) & 0xff) * faDivG + 127) / 255) * faG) + 127) / 255;
					final int db = ((((((sv >>> 0) & 0xff) * faDivB + 127) / 255) * faB) + 127) / 255;
					
					// Red and blue swap places relative to the source, and the top byte is written
					// as zero.
					dstRawStorage[dstix] = 0x00000000 | (db << 16) | (dg << 8) | (dr << 0);
					
					++srcix;
					++dstix;
					++maskix;
				} // for (int x = dx1; x < dx2; x++) {
			} // for (int y = dy1; y < dy2; y++) {
		} // for (final Box box : dstClipOnSurface) {
		
	}
	

}
