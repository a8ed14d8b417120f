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
 * Stores the source value plus the destination scaled by fbA into every destination pixel inside
 * the clip.
 */
public class ComposeDisjointOver implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); // in pixels
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only the first source byte is read, and that one value is used for every pixel.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth(); // in pixels
		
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
				int dstix = y * dstStride + dx1;		// index in units of pixels
				// Mask indices are destination coordinates minus dstX and dstY. Clip boxes outside
				// the mask at that offset index out of range.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte dv = dstRawStorage[dstix];		// read dest pixel value
					int mv = maskRawStorage[maskix];	// read mask value
					
					int a = dv & 0xff;					// get only lower 8 bits of dstValue, which is alpha value for A8 surface
					int fbDiv = a;
					
					float fa, fbF;					
					int fbA;
					
					int da;
					
					fa = 255 - (sv & 0xff);
					// a zero destination alpha yields the largest factor instead of dividing by zero
					fbF = fbDiv != 0 ? fa / fbDiv : Integer.MAX_VALUE;
					// handling of fbF > 1
					fbA = (int) (fbF * 255);		// scale to 0..255 and cast to int
					// fbA reaches 255 whenever the remaining source coverage is at least the
					// destination alpha, including a zero alpha.
					if (fbA > 255) 
						fbA = 255;
					
					// Example: sv 100 and dv 80 give fbA 255, then (25500 + 20400 + 127) / 255 = 180.
					da = ((0xff * (sv & 0xff)) + ((dv & 0xff) * fbA) + 127) / 255;
					// The clamp keeps the value within the unsigned byte range before the
					// narrowing store.
					if (da > 255)
						da = 255;
					
					// The narrowing cast keeps the low 8 bits. Values 128..255 become negative
					// bytes and are read back through & 0xff.
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				} // end for
			} // end for
		} // end for
	}

}
