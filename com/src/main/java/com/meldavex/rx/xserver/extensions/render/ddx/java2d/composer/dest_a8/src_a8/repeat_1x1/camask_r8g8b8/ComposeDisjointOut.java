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
 * Writes each destination pixel in the clip from the source value, scaled by how much coverage the
 * destination still lacks.
 */
public class ComposeDisjointOut implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeDisjointOut(BufferedImage maskImage) {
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
				// The stride counts pixels and A8 stores one byte per pixel, so this pixel index
				// is also the byte index.
				int dstix = y * dstStride + dx1;		// index in units of pixels
				// Mask coordinates are destination coordinates shifted by dstX and dstY. Every
				// clip box must lie inside the mask at that offset, or the index leaves the array.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++)
				{
					byte dv = dstRawStorage[dstix];		// read dest pixel value
					int mv = maskRawStorage[maskix];	// read mask value
					
					int faDivA = sv & 0xff;
					int faA;
					
					int da;
					
					// The room left in the destination over the source alpha; a zero source alpha
					// adds nothing, so any faA serves.
					faA = faDivA == 0 ? 255 : 255 * (255 - (dv & 0xff)) / faDivA;
					// handling of fa > 1
					if (faA > 255) 
						faA = 255;
					
					// Example: sv 200 and dv 55 give faA 255, then (51000 + 127) / 255 = 200.
					da = (((sv & 0xff) * faA) + 127) / 255;
					
					dstRawStorage[dstix] = (byte) da;
					
					dstix++;
					maskix++;
				} // end for
			} // end for
		} // end for
	}

}
