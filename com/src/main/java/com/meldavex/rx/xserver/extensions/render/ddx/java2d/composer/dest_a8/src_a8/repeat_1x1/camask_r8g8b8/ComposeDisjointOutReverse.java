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
 * Rewrites each destination pixel in the clip from its own alpha and the alpha of the 1x1 source
 * picture.
 */
public class ComposeDisjointOutReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); // in pixels
		byte[] srcRawStorage = (byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		int srcA = srcRawStorage[0] & 0xff;
		
		// The cast requires an int-packed mask raster, otherwise a ClassCastException is thrown.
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
				// The mask is addressed relative to dstX and dstY, so clip boxes must fall within
				// the mask at that offset.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte dv = dstRawStorage[dstix];		// read dest pixel value
					int mv = maskRawStorage[maskix];	// read mask value
					
					int a = dv & 0xff;					// get only lower 8 bits of dstValue, which is alpha value for A8 surface
					int fbDiv = a;
					
					float fbF;				
					int fbA;
					
					int da;
					
					// a zero destination alpha yields the largest factor instead of dividing by zero
					fbF = fbDiv != 0 ? (float)(255 - srcA) / fbDiv : Integer.MAX_VALUE;
					// handling of fbF > 1
					fbA = (int) (fbF * 255);		// scale to 0..255 and cast to int
					// An opaque source makes fbF 0, so fbA is 0. A zero alpha gives
					// Integer.MAX_VALUE, which is clamped to 255.
					if (fbA > 255) 
						fbA = 255;
					
					// For example, sv 100 and dv 200 give fbA 197 and (39400 + 127) / 255 = 155;
					// a zero dv gives 127 / 255 = 0.
					da = (((dv & 0xff) * fbA) + 127) / 255;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				} // end for
			} // end for
		} // end for
	}

}
