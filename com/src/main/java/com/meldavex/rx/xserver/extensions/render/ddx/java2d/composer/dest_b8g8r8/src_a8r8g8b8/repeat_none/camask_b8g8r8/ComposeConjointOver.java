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
 * Adds source colour weighted by the mask channel to the destination weighted by 255 minus the
 * source alpha times the mask channel, writing b8g8r8.
 */
public class ComposeConjointOver implements IComposer {
	
	private final BufferedImage maskImage;
		
	public ComposeConjointOver(final BufferedImage maskImage) {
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
		
		// The mask must be backed by int storage, or this cast throws. Its width is used as the
		// row stride.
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
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clips to the source extent in destination space, so source and mask offsets stay
			// non-negative. An empty box is skipped.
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
					final int dv = dstRawStorage[dstix];
					
					final int mv = maskRawStorage[maskix];
					
					// The factor is the source alpha times the mask byte over 255, so the
					// inversion yields 255 minus that and never takes the zero branch.
					final int fbDiv = 255; 
					
					int fbR = (((sv >>> 24) & 0xff) * ((mv >>> 0) & 0xff)) / fbDiv;
					int fbG = (((sv >>> 24) & 0xff) * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = (((sv >>> 24) & 0xff) * ((mv >>> 16) & 0xff)) / fbDiv;
					
					fbR = fbR > 255 ? 0 : 255 - fbR;
					fbG = fbG > 255 ? 0 : 255 - fbG;
					fbB = fbB > 255 ? 0 : 255 - fbB;
					
					// The sum exceeds 255 * 255 only where a source channel exceeds the source
					// alpha, hence the clamps. Example: an opaque s = 100, d = 200 and m = 55 give
					// (5500 + 40000 + 127) / 255 = 178.
					// Source red comes from bits 16-23, destination red from bits 0-7.
					int dr = ((((sv >>> 16) & 0xff) * ((mv >>> 0) & 0xff)) + (((dv >>> 0) & 0xff) * fbR) + 127) / 0xff;
					if (dr > 0xff) dr = 0xff;
					int dg = ((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff)) + (((dv >>> 8) & 0xff) * fbG) + 127) / 0xff;
					if (dg > 0xff) dg = 0xff;
					int db = ((((sv >>> 0) & 0xff) * ((mv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbB) + 127) / 0xff;
					if (db > 0xff) db = 0xff;
					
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
