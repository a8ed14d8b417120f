package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Scales every destination pixel inside the clip by the inverse alpha of the 1x1 source pixel.
 */
public class ComposeOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); // in pixels
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth(); // in pixels
		
		byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		int sa = srcRawStorage[0] & 0xff;	// the single repeated source pixel
		
		// A null clip falls back to the whole extents of the destination drawable, so every pixel
		// is composited.
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			for (int y = dy1; y < dy2; y++)
			{
				// The stride counts pixels and A8 uses one byte per pixel, so this is also the
				// byte index.
				int dstix = y * dstStride + dx1;		// index in units of pixels
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte dv = dstRawStorage[dstix];		// read dest pixel value
					int mv = maskRawStorage[maskix];	// read mask value
					
					int fbA = 255 - sa;

					int da;
					
					// Scale the destination by fbA / 255, rounded to the nearest value in
					// integer division.
					da = (((dv & 0xff) * fbA) + 127) / 255;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				} // end for
			} // end for
		} // end for
	}

}
