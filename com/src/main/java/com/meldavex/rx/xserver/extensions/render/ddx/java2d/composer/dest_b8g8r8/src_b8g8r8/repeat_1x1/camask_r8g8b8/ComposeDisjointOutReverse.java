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
 * Scales each destination channel by a factor from the matching mask channel. The source picture
 * is never read.
 */
public class ComposeDisjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// For the mask will always assume int array type.  It's easy to change based on the type by inspecting maskImage.getType()
		DataBuffer maskDataBuffer = maskImage.getData().getDataBuffer();
		// The cast throws unless the mask raster is int-backed; getData() returns a copy.
		int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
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
				// Boxes above dstY or left of dstX give indexes outside the mask. Example: dstX=2,
				// dstY=1, stride 40, y=3, dx1=5 gives 83.
				maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX); // mask x,y coords are relative to dest surface, so it's like dst coords
				
				for (int x = dx1; x < dx2; x++)
				{
					surfaceValue = dstRawStorage[dstIndex];
					
					maskValue = maskRawStorage[maskIndex];
					
					// Calculate Fb
					int fbDiv = 255;
					int fbR = (fbDiv * (fbDiv - ((maskValue >>> 16) & 0xff)) / fbDiv); // 1 - SAr
					int fbG = (fbDiv * (fbDiv - ((maskValue >>> 8) & 0xff)) / fbDiv);
					int fbB = (fbDiv * (fbDiv - (maskValue & 0xff)) / fbDiv);
					if (fbR > 0xff) fbR = 0xff;
					if (fbG > 0xff) fbG = 0xff;
					if (fbB > 0xff) fbB = 0xff;
					
					// D = (D * Fb + 127) / 255
					int dr = (((surfaceValue & 0xff) * fbR) + 127) / 255;					
					int dg = ((((surfaceValue >>> 8) & 0xff) * fbG) + 127) / 255;					
					int db = ((((surfaceValue >>> 16) & 0xff) * fbB) + 127) / 255;
					
					// The top byte is always written as zero.
					dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}
}
