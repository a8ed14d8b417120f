/*
 * Composites the ARGB destination over the ARGB source, writing the result into the destination
 * array in place: result = destination + source * (1 - destination alpha). compose maps the source
 * into destination space through toDestX and toDestY. It intersects each destination clip box with
 * the source bounds and then blends pixel by pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOverReverse implements IComposer
{

	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source origin is clamped to zero with the destination origin shifted by the
		// same amount, so the mapping offset is unchanged.
		if (srcX < 0)
		{
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    	int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    	int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		// Each box of the destination clip is processed on its own after clipping to the source.
		for(Box box : dstClipOnSurface) 
		{
			// clip to intersection of dest-clip and source
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			if (dx1 < srcX + toDestX) {dx1 = srcX + toDestX;}
			if (dy1 < srcY + toDestY) {dy1 = srcY + toDestY;}
			if (dx2 > srcX2 + toDestX) {dx2 = srcX2 + toDestX;}
			if (dy2 > srcY2 + toDestY) {dy2 = srcY2 + toDestY;}
			
			// process the extents of this region box
			for(int y = dy1; y < dy2; y++)
			{
				int srcix = ((y - toDestY) * srcStride) + dx1 - toDestX;
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];

					// Here the factor comes from the destination alpha. An opaque destination
					// gives fa 0, and each channel becomes (255 * d + 127) / 255 = d, leaving the
					// pixel untouched.
					int fa = 255 - (dv >>> 24); // na factor
					int da = (((sv >>> 24) * fa) + (255 * (dv >>> 24)) + 127) / 255;
					// Each channel is clamped to 255 so the packed byte cannot overflow into the
					// next channel, as when source and destination channels are both 255 with
					// destination alpha 0.
					if (da > 255)
					{
						da = 255;
					}
					int dr = ((((sv >>> 16) & 0xff) * fa) + (255 * ((dv >>> 16) & 0xff)) + 127) / 255;
					if (dr > 255)
					{
						dr = 255;
					}
					int dg = ((((sv >>> 8) & 0xff) * fa) + (255 * ((dv >>> 8) & 0xff)) + 127) / 255;
					if (dg > 255)
					{
						dg = 255;
					}
					int db = ((((sv >>> 0) & 0xff) * fa) + (255 * ((dv >>> 0) & 0xff)) + 127) / 255;
					if (db > 255)
					{
						db = 255;
					}
				
					// The channels are packed back into ARGB order at the same destination index
					// that was read.
					dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);

					srcix += 1;
					dstix += 1;
				}
			}
		}
	}

}
