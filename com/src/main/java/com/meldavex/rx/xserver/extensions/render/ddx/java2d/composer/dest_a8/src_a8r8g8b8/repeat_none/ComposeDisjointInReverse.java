package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Applies DisjointInReverse to an 8-bit alpha destination from a source whose alpha is the top
 * byte of each int. Only destination alpha changes.
 */
public class ComposeDisjointInReverse implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// If there is no clip on the destination sub-region, build a clip consisting of the whole destination surface
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Check if source coordinates are out of bounds
		if (srcX < 0)
		{
			// Moving the destination by the same amount keeps each source pixel paired with the
			// same destination pixel.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}

		// Find out the source region
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;	// Remember, the width/height of a drawable can be smaller than the
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;	// width/height of a surface

		// Compute the amount of translation to apply when going from source coordinates to destination coordinates
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		// ------------------------------------------------------------
		// Virtual code:
		// ------------------------------------------------------------
		// Fa = 0
		// Fb = max(0, 1 - (1 - Asrc) / Adst)
		// ------------------------------------------------------------
		// Da = Adst.Fb
		// ------------------------------------------------------------
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clip in source region
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;
			
			// For each pixel in the destination region...
			for (int y = dy1; y < dy2; y++)
			{
				// Strides count array elements. Clip boxes must already lie inside the
				// destination; nothing here checks that.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = (y * dstStride) + dx1;
				for (int x = dx1; x < dx2; x++)
				{
					// Get source and destination pixels values
					int sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];

					// Compute Fb
					int fb = ((dv & 0xFF) == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - (sv >>> 24))) / (dv & 0xFF);
					// Fb is 255 minus 255*(255-Asrc)/Adst, or 0 once the quotient passes 255. Adst
					// of 0 takes the MAX_VALUE path and gives 0 without dividing.
					fb = (fb > 0xFF) ? 0 : 0xFF - fb;

					// Compute da
					int da = (fb * (dv & 0xFF) + 0x7F) / 0xFF;
					
					// Adding 0x7F rounds the divide by 255. Example: Asrc 128 and Adst 200 give
					// quotient 161, Fb 94 and result 74.
					dstRawStorage[dstix] = (byte)da;
					srcix++;
					dstix++;
				}
			}
		}
		
	}
} // ComposeDisjointInReverse
