package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Compose a picture with a solid colour repeated source and component alpha mask onto an 8-bit alpha destination composition surface using the CONJOINT_ATOP_REVERSE composition rule.
 * <p>
 * <b>Source color</b> - SOLID (1x1 repeated source)<br>
 * <b>Source alpha</b> - CA (component alpha mask)<br>
 * <b>Destination</b> - A8 (8-bit alpha)<br>
 */
public class ComposeConjointAtopReverse implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * fa ends up as 0xFF - Da and fbA as 0xFF, so every pixel in the clip becomes 0xFF. For
	 * example, Da = 0 gives (255*255 + 0 + 127) / 255 = 255.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Determine the pixels to be replaced in the destination
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
	    final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
	    final int maskStride = maskImage.getWidth();
	    
	    // If no clipping region is given, construct a new region using the destination's drawable extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
	    
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride + dx1);
				// The mask is indexed relative to (dstX, dstY), not to the surface origin.
				int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) // scanning from left to right
				{
					byte dv = dstRawStorage[dstix];
					int mv = (maskRawStorage[maskix]);

	            	// Calculating division for the pixel, the source alpha taken as 0xFF
	            	int fa, fbA;
	            	fa = ((0xFF * (dv & 0x000000FF)) / 0xFF); // Da / Sa
	            	fa = (fa > 0xFF)? 0 : (0xFF - fa); // max(0, 1 - (Da / Sa))
	            	
	            	final int fbDiv = (dv & 0x000000FF);
	            	// A zero Da gets the 0x7FFFFFFF sentinel instead of a division, and the clamp
	            	// maps it to 0xFF. For any Da from 1 to 0xFF, 65025 / Da is at least 255, so
	            	// the clamp also yields 0xFF.
	            	fbA = (fbDiv == 0) ? 0x7FFFFFFF : (0xFF * 0xFF / fbDiv); // (Sa / Da)
	            	if (fbA > 0xFF) { // min(1, Sa / Da)
	            		fbA = 0xFF;
	            	}

	            	// Adding 0x7F before dividing by 0xFF rounds to the nearest value instead of
	            	// truncating.
	            	final int da = (fa * 0xFF + ((dv & 0x000000FF) * fbA) + 0x7F) / 0xFF;
	            	
					dstRawStorage[dstix] = (byte)(da > 0xFF ? 0xFF : da);
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
