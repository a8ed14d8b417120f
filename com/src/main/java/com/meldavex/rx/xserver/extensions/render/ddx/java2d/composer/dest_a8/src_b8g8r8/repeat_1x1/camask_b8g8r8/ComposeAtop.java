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
 * Compose a picture with a solid colour repeated source and component alpha mask onto an 8-bit alpha destination composition surface using the ATOP composition rule.
 * <p>
 * <b>Source color</b> - SOLID (1x1 repeated source)<br>
 * <b>Source alpha</b> - CA (component alpha mask)<br>
 * <b>Destination</b> - A8 (8-bit alpha)<br>
 */
public class ComposeAtop implements IComposer {
	
	private final BufferedImage maskImage;
	
	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	/**
	 * The new alpha is (fa*0xFF + Da*fbA + 0x7F) / 0xFF with fa = Da and fbA = 0, which rounds
	 * back to Da. For example, Da = 0x80 gives (128*255 + 127) / 255 = 128.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Determine the pixels to be replaced in the destination
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
	    // The cast requires a mask backed by one int per pixel. Using the width as the stride
	    // assumes mask rows are packed with no padding.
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
				// The mask is addressed relative to the destination origin, so mask pixel (0,0)
				// lines up with (dstX, dstY).
				int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
				for (int x = dx1; x < dx2; x++) // scanning from left to right
				{
					byte dv = dstRawStorage[dstix];
					int mv = (maskRawStorage[maskix]);

	            	// Sifting off the Destination alpha
	            	final int fa, fbA;
	            	fa = (dv & 0x000000FF);

	            	// Destination factor
	            	fbA = 0;

	            	final int da = (fa * 0xFF + ((dv & 0x000000FF) * fbA) + 0x7F) / 0xFF;
	            	
					// Java bytes are signed, so alphas from 0x80 to 0xFF are stored as negative
					// bytes. The & 0xFF on read recovers them.
					dstRawStorage[dstix] = (byte)(da > 0xFF ? 0xFF : da);
					dstix += 1;
					maskix += 1;
				}
			}
		}
	}
}
