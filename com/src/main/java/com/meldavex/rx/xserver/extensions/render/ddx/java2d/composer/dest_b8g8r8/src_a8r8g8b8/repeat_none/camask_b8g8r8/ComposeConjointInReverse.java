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
 * Scales the b8g8r8 destination in place by the source alpha and the mask. The source picture
 * also bounds the area.
 */
public class ComposeConjointInReverse implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointInReverse(final BufferedImage maskImage) {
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
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask must be backed by int storage, or this cast throws. Its width is used as the
		// row stride, so rows must carry no padding.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
		final ISurfaceBuffer srcSurfaceBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final int[] srcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
		final int srcStride = srcSurfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null) {
			// NOTE: No picture's clip specified for the destination drawable specified
			// Use a whole area of the destination drawable as a composition area
			
			dstClipOnSurface = 
				RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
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
		
		// The shift above leaves these differences unchanged.
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
		for (final Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clips to the source extent in destination space. An empty result leaves dx1 >= dx2,
			// and the box is skipped.
			if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
			
			for (int y = dy1; y < dy2; y++) {
				// Extract destination offset
				int dstix = y * dstStride + dx1;
				// dx1 >= dstX and y >= dstY here, so mask offsets stay non-negative.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				for (int x = dx1; x < dx2; x++) {
					final int dv = dstRawStorage[dstix];
					
					final int mv = maskRawStorage[maskix];
					
					final int sa = (srcRawStorage[srcix] >>> 24) & 0xff;
					
					// With a divisor of 255 the factor is the source alpha scaled by the mask byte,
					// for example a = 255 and m = 128 give 128. The clamp below therefore never fires.
					final int fbDiv = 255;
					
					int fbR = (sa * ((mv >>> 0) & 0xff)) / fbDiv;
					int fbG = (sa * ((mv >>> 8) & 0xff)) / fbDiv;
					int fbB = (sa * ((mv >>> 16) & 0xff)) / fbDiv;
					
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
					
					// Channels are read from the same b8g8r8 positions they are written back to.
					// Example: d = 200 and m = 128 give (25600 + 127) / 255 = 100.
					final int dr = ((((dv >>> 0) & 0xff) * fbR) + 127) / 255;
					final int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
					final int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;
					
					// The top byte is written as zero.
					dstRawStorage[dstix] = 0x00000000 | (db << 16) | (dg << 8) | (dr << 0);
					
					++dstix;
					++maskix;
					++srcix;
				} // for (int x = dx1; x < dx2; x++) {
			} // for (int y = dy1; y < dy2; y++) {
		} // for (final Box box : dstClipOnSurface) {
		
	}
	

}
