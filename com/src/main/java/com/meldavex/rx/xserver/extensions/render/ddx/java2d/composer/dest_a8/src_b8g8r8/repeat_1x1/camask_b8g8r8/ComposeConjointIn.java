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
 * Compose a picture with a solid colour repeated source and component alpha mask onto an 8-bit alpha destination composition surface using the CONJOINT_IN composition rule.
 * <p>
 * <b>Source color</b> - SOLID (1x1 repeated source)<br>
 * <b>Source alpha</b> - CA (component alpha mask)<br>
 * <b>Destination</b> - A8 (8-bit alpha)<br>
 */
public class ComposeConjointIn implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * The result is min(1, Da / Sa) with Sa taken as 0xFF, which is Da itself with no rounding
	 * step. For example, Da = 0xC8 stays 0xC8.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Determine the pixels to be replaced in the destination
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
	    // The cast requires a mask backed by one int per pixel. The width is used as the row
	    // stride.
	    final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
	    final int maskStride = maskImage.getWidth();
	    
	    // If no clipping region is given, construct a new region using the destination's drawable extents.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
	    
		// Only pixels inside the clip boxes are written, and x2 and y2 are exclusive.
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for (int y = dy1; y < dy2; y++) {
				int dstix = (y * dstStride + dx1);
				// Mask pixel (0,0) lines up with destination pixel (dstX, dstY).
				int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) // scanning from left to right
				{
					// Java bytes are signed, so the stored byte is masked with 0xFF to give Da in
					// the range 0 to 0xFF.
					byte dv = dstRawStorage[dstix];
					int mv = (maskRawStorage[maskix]);

	                int fa;
	            	fa = ((0xFF * (dv & 0x000000FF)) / 0xFF); // Da / Sa, the source alpha taken as 0xFF
	            	if (fa > 0xFF) { // min(1, Da / Sa)
	            		fa = 0xFF;
	            	}

	            	final int da = fa;
	            	
					dstRawStorage[dstix] = (byte)(da > 0xFF ? 0xFF : da);
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
