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
 * Compose a picture with a solid colour repeated source and component alpha mask onto an 8-bit alpha destination composition surface using the CONJOINT_OUT_REVERSE composition rule.
 * <p>
 * <b>Source color</b> - SOLID (1x1 repeated source)<br>
 * <b>Source alpha</b> - CA (component alpha mask)<br>
 * <b>Destination</b> - A8 (8-bit alpha)<br>
 */
public class ComposeConjointOutReverse implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * fa is 0 for every Da, so every pixel in the clip becomes 0. For example, Da = 128 gives
	 * 65025 / 128 = 508, which exceeds 0xFF, so fa = 0 and (128*0 + 127) / 255 = 0.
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
				// The mask is indexed relative to (dstX, dstY), not to the surface origin.
				int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) // scanning from left to right
				{
					byte dv = dstRawStorage[dstix];
					int mv = (maskRawStorage[maskix]);

	            	// Calculating division for the pixel, the source alpha taken as 0xFF
	            	final int fbA;
	            	final int fbDiv = (dv & 0x000000FF);
	            	// A zero Da gets the 0x7FFFFFFF sentinel instead of a division, which the next
	            	// line maps to fa = 0. At Da = 0xFF the quotient is exactly 255, so fa is 0
	            	// there too.
	            	fbA = (fbDiv == 0) ? 0x7FFFFFFF : (0xFF * 0xFF / fbDiv); // (Sa / Da)
	            	int fa = (fbA > 0xFF) ? 0 : (0xFF - fbA); // max(0, 1 - (Sa / Da))

	            	final int da = ((dv & 0x000000FF) * fa + 0x7F) / 0xFF;
	            	
					dstRawStorage[dstix] = (byte)(da > 0xFF ? 0xFF : da);
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
