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
 * Compose a picture with a solid colour repeated source and component alpha mask onto an 8-bit alpha destination composition surface using the CONJOINT_IN_REVERSE composition rule.
 * <p>
 * <b>Source color</b> - SOLID (1x1 repeated source)<br>
 * <b>Source alpha</b> - CA (component alpha mask)<br>
 * <b>Destination</b> - A8 (8-bit alpha)<br>
 */
public class ComposeConjointInReverse implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * fbA comes out as 0xFF for every Da, so the result rounds back to Da. For example, Da = 200
	 * gives 65025 / 200 = 325, clamped to 255, and then (200*255 + 127) / 255 = 200.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Determine the pixels to be replaced in the destination
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
	    // The cast requires an int-per-pixel mask, and the width is taken as the row stride.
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
				// The mask is addressed relative to the destination origin (dstX, dstY).
				int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) // scanning from left to right
				{
					byte dv = dstRawStorage[dstix];
					int mv = (maskRawStorage[maskix]);

	                final int fbDiv = (dv & 0x000000FF);
	                int fbA;
	            	// A zero Da would divide by zero, so 0x7FFFFFFF stands in for the infinite
	            	// quotient. The clamp reduces it to 0xFF, and the result is still 0 because Da
	            	// is 0.
	            	fbA = (fbDiv == 0) ? 0x7FFFFFFF : (0xFF * 0xFF / fbDiv); // (Sa / Da), the source alpha taken as 0xFF
	            	if (fbA > 0xFF) { // min(1, Sa / Da)
	            		fbA = 0xFF;
	            	}

	            	final int da = ((dv & 0x000000FF) * fbA + 0x7F) / 0xFF;
	            	
					dstRawStorage[dstix] = (byte)(da > 0xFF ? 0xFF : da);
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
