package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

/**
 * Writes a masked single-pixel source into the destination. Red is in the low byte and blue in
 * bits 16-23.
 */
public class ComposeDisjointOut implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Only pixel 0 of the source is read, and it is reused for every destination pixel.
		int srcValue = srcRawStorage[0];
		
		// For the mask will always assume int array type.  It's easy to change based on the type by inspecting maskImage.getType()
		DataBuffer maskDataBuffer = maskImage.getData().getDataBuffer();
		// The cast throws unless the mask is int-backed; getData() hands back a copy of the
		// raster.
		int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
		int maskStride = maskImage.getWidth();
		
		int maskValue;
		int r,g,b;

		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Do the render operation
		for (Box box : dstClipOnSurface)
		{
			// Compose clip against dest picture to get clip in dest surface space
			int dx1 = box.getX1(); // We know the clip box is intersected against the destination drawable
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			int maskIndex;
			
			for (int y = dy1; y < dy2; y++)
			{
				int dstIndex = (y * dstStride) + dx1;
				// Boxes must lie inside the mask placed at (dstX, dstY), or the read leaves the
				// mask array.
				maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX); // mask x,y coords are relative to dest surface, so it's like dst coords
				
				for (int x = dx1; x < dx2; x++)
				{	
					maskValue = maskRawStorage[maskIndex];
						
					// Calculate Fa
					int faDivR = (maskValue >>> 16) & 0xff;
					int faDivG = (maskValue >>> 8) & 0xff;
					int faDivB = maskValue & 0xff;
					
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
					
					if (faR > 0xff) faR = 0xff;
					if (faG > 0xff) faG = 0xff;
					if (faB > 0xff) faB = 0xff;
					
					// The source is weighted by the mask channel, so a zero channel, whose Fa is
					// 255, still gives S=200 (0+127)/255 = 0. The maximum is 255, so no clamp is
					// needed.
					r = (((srcValue & 0xff) * faDivR * faR / 255) + 127) / 255;
					g = ((((srcValue >>> 8) & 0xff) * faDivG * faG / 255) + 127) / 255;
					b = ((((srcValue >>> 16) & 0xff) * faDivB * faB / 255) + 127) / 255;

					
					// The previous destination pixel is overwritten without being read, and the
					// top byte becomes zero.
					dstRawStorage[dstIndex] = (b << 16) | (g << 8) | (r);
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
