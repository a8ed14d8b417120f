/*
 * Replaces each 8-bit alpha byte of the destination with its complement, 255 minus the byte,
 * within the clip region and the source picture's bounds at the destination offset. compose
 * fetches the raw buffer and stride, substitutes the destination extents for a missing clip, and
 * shifts negative source offsets onto the destination. It then clips each box and walks its rows.
 * The source contributes only its size and translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none;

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
 * Composer for OPConjointOut operation.
 */
public class ComposeConjointOut implements IComposer
{
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// Negative source coordinates drop to 0 and the destination advances by the same amount,
		// so the first destination pixel still pairs with source pixel 0.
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
		
		// translate, in case some part of source area is outside of source picture.
		// normally, the translation will be 0
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
			
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			// Right and bottom edges are capped at the source end mapped to the destination; a box
			// left empty or inverted runs no iterations.
			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;
			
			for (int y =dy1; y<dy2; y++)
			{
				int dstix = (y * dstStride + dx1);
				for (int x =dx1; x<dx2; x++)
				{				
					final byte dv = dstRawStorage[dstix];

					// The 0xff mask turns the signed byte into 0..255 and fa equals that value;
					// the else branch then gives 255-fa, e.g. 100 becomes 155.
					int fa = 255*(dv & 0xff)/ 255;

					// clip factor to 0 to 255
					if (fa > 255)
						fa = 0;
					else
						fa = 255-fa;

					int da = fa;

					// The cast keeps the low 8 bits, which hold the whole 0..255 result.
					dstRawStorage[dstix] = (byte)da;

					dstix++;
				}
			}
		}
	}
}
