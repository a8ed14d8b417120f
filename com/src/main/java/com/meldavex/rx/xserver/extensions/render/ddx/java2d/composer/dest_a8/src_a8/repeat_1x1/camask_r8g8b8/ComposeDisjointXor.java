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
 * Sums the source scaled by faA and the destination scaled by fbA, for
 * each pixel in the clip.
 */
public class ComposeDisjointXor implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage) {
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
		// Only the first source byte is read, and that one value is applied to every destination
		// pixel.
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
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte dv = dstRawStorage[dstix];		// read dest pixel value
					int mv = maskRawStorage[maskix];	// read mask value
					
					float fa, fbF;				
					int faA, fbA;
					
					int da;
					
					int faDivA = sv & 0xff;
					// The integer division runs before the float assignment, so fa is a whole
					// number.
					fa = faDivA != 0 ? 255 * (255 - (dv & 0xff)) / faDivA : Integer.MAX_VALUE;
					// handling of fa > 1
					faA = (int) fa;
					if (faA > 255) 
						faA = 255;													
					
					int a = dv & 0xff;					// get only lower 8 bits of dstValue, which is alpha value for A8 surface
					int fbDiv = a;
					
					// a zero destination alpha yields the largest factor instead of dividing by zero
					fbF = fbDiv != 0 ? (float)255 * (255 - (sv & 0xff)) / fbDiv : Integer.MAX_VALUE;
					// handling of fbF > 1					
					fbA = (int) fbF;
					// A zero alpha yields 255, and then dv
					// is 0.
					if (fbA > 255)
						fbA = 255;
										
					// Example: sv 200 and dv 55 give faA 255, fbA 255, then (65025 + 127) / 255 =
					// 255. With dv 0, faA is 255 and the result is (51000 + 127) / 255 = 200.
					da = (((sv & 0xff) * faA) + ((dv & 0xff) * fbA) + 127) / 255;
					// The clamp keeps the result inside the unsigned byte range before it is
					// narrowed.
					if (da > 255)
						da = 255;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				} // end for
			} // end for
		} // end for
	}

}
