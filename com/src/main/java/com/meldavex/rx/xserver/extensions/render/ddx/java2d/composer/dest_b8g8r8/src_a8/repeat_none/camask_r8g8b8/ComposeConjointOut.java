/*
 * Sets to zero every destination pixel lying in both the clip region and the source rectangle
 * shifted into destination coordinates. The destination is a raw int array addressed by its
 * storage stride, walked box by box and row by row. Source pixel values and mask values never
 * reach the result; only the source size and translation bound the area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOut(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip stands for the whole destination drawable extent.
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and the destination origin moves with it: srcX =
		// -3, dstX = 10 becomes srcX = 0, dstX = 13.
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
		
		// Offset from source coordinates to destination coordinates.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Each box is clamped to the source rectangle in destination space; a box left with
			// dx2 <= dx1 runs no iterations.
			if (dx1 < (srcX + toDestX))
			{
				dx1 = srcX + toDestX;
			}
			
			if (dy1 < (srcY + toDestY))
			{
				dy1 = srcY + toDestY;
			}
			
			if (dx2 > (srcX2 + toDestX))
			{
				dx2 = srcX2 + toDestX;
			}
			
			if (dy2 > (srcY2 + toDestY))
			{
				dy2 = srcY2 + toDestY;
			}
			
			for (int y = dy1; y < dy2; y++)
			{
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);
				for (int x = dx1 ; x < dx2 ; x++, dstix++, maskix++)
				{
					// The mask is still indexed here, so the mask must cover the walked area or
					// the read throws.
					int mv = maskRawStorage[maskix];

					dstRawStorage[dstix] = 0;
				}
			}
		}
	}

}
