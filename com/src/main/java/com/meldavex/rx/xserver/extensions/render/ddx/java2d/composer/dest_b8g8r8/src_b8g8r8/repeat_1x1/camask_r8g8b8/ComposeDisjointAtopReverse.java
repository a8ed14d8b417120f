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
 * Composites one source pixel through a per-channel r8g8b8 mask onto the destination. Destination
 * ints hold red in the low byte, green in bits 8-15 and blue in bits 16-23.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
		// getData() returns a copy of the mask raster, so writes here would not reach maskImage.
		// The cast throws unless the mask is int-backed.
		int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
		int maskStride = maskImage.getWidth();
		
		int surfaceValue;
		int maskValue;

		if (dstClipOnSurface == null)
		{
			// With no clip, the whole destination drawable is composed.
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
				// Boxes must lie inside the mask placed at (dstX, dstY). A row above dstY gives a
				// negative index and the read throws. Example: dstX=5, dstY=10, maskStride=100,
				// y=12, dx1=8 gives 2*100+3=203.
				maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX); // mask x,y coords are relative to dest surface, so it's like dst coords
				
				for (int x = dx1; x < dx2; x++)
				{
					surfaceValue = dstRawStorage[dstIndex];
					
					maskValue = maskRawStorage[maskIndex];
					
					// Calculate Fa and Fb
					int faDivR = (maskValue >>> 16) & 0xff; 
					int faDivG = (maskValue >>> 8 ) & 0xff;
					int faDivB =  maskValue         & 0xff;
					
					int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
					int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
					int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
					
					if (faR > 0xff) faR = 0xff;
					if (faG > 0xff) faG = 0xff;
					if (faB > 0xff) faB = 0xff;
					
					int fbDiv = 0xff;
					int fbR = (fbDiv * (fbDiv - ((maskValue >>> 16) & 0xff)) / fbDiv); // 1 - SAr
					int fbG = (fbDiv * (fbDiv - ((maskValue >>> 8) & 0xff)) / fbDiv);
					int fbB = (fbDiv * (fbDiv - (maskValue & 0xff)) / fbDiv);
					
					// Invert Fb per channel, 0 when out of range
					fbR = (fbR > 0xff) ? 0 : (0xff - fbR);
					fbG = (fbG > 0xff) ? 0 : (0xff - fbG);
					fbB = (fbB > 0xff) ? 0 : (0xff - fbB);
					
					// D = (S * M * Fa / 255 + D * Fb + 127) / 255, the source weighted by the mask
					int dr = (((srcValue & 0xff) * faDivR * faR / 255) + ((surfaceValue & 0xff) * fbR) + 127) / 255;
					// S*Fa + D*Fb can reach 2*255*255. With all four at 255, (130050+127)/255 =
					// 510, so without the clamp the channel would spill into the next byte.
					if (dr > 0xff) dr = 0xff;
					
					int dg = ((((srcValue >>> 8) & 0xff) * faDivG * faG / 255) + (((surfaceValue >>> 8) & 0xff) * fbG) + 127) / 255;
					if (dg > 0xff) dg = 0xff;
					
					int db = ((((srcValue >>> 16) & 0xff) * faDivB * faB / 255) + (((surfaceValue >>> 16) & 0xff) * fbB) + 127) / 255;

					if (db > 0xff) db = 0xff;
					
					// The top byte is always written as zero.
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
