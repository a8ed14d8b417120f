/*
 * Paints a single source pixel through a per-channel mask onto the destination surface, in place.
 * compose reads the source pixel once, takes the mask's int pixels, and walks each box of the clip
 * row by row, moving each destination channel toward the source by the matching mask channel. A
 * null clip means the whole destination drawable.
 */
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

public class ComposeDisjointOver implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage)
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
		// Only index 0 of the source is read, so srcX and srcY play no part.
		int srcValue = srcRawStorage[0];
		
		// For the mask will always assume int array type.  It's easy to change based on the type by inspecting maskImage.getType()
		DataBuffer maskDataBuffer = maskImage.getData().getDataBuffer();
		int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
		// The mask stride is its width, which holds only when each mask row is stored without
		// padding.
		int maskStride = maskImage.getWidth();
		
		int surfaceValue;
		int maskValue;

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
				// Destination (x, y) reads mask pixel (x - dstX, y - dstY), so the clip boxes must
				// lie inside the mask placed at dstX, dstY.
				maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x = dx1; x < dx2; x++)
				{
					surfaceValue = dstRawStorage[dstIndex];
					
					maskValue = maskRawStorage[maskIndex];
					
					// Calculate Fb
					int fbDiv = 255;
					// The 255 factors cancel, so Fb is 255 minus the mask channel. Mask red drives
					// the low byte, green the middle byte and blue the high byte.
					int fbR = (fbDiv * (fbDiv - ((maskValue >>> 16) & 0xff)) / fbDiv); // 1 - SAr
					int fbG = (fbDiv * (fbDiv - ((maskValue >>> 8) & 0xff)) / fbDiv);
					int fbB = (fbDiv * (fbDiv - (maskValue & 0xff)) / fbDiv);
					if (fbR > 0xff) fbR = 0xff;
					if (fbG > 0xff) fbG = 0xff;
					if (fbB > 0xff) fbB = 0xff;
					
					// D = (S * M + D * Fb + 127) / 255, with M = 255 - Fb the mask channel
					int dr = (((255 - fbR) * (srcValue & 0xff)) + ((surfaceValue & 0xff) * fbR) + 127) / 255;
					if (dr > 0xff) dr = 0xff;
					
					int dg = (((255 - fbG) * ((srcValue >>> 8) & 0xff)) + (((surfaceValue >>> 8) & 0xff) * fbG) + 127) / 255;
					if (dg > 0xff) dg = 0xff;
					
					int db = (((255 - fbB) * ((srcValue >>> 16) & 0xff)) + (((surfaceValue >>> 16) & 0xff) * fbB) + 127) / 255;

					if (db > 0xff) db = 0xff;
					
					// The top byte is written as zero, so whatever the old pixel held there is
					// dropped.
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
