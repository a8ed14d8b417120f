/*
 * Sets to zero every byte of an 8-bit alpha destination that lies in the clip and inside the
 * source as placed on the destination. compose gets the destination byte array and stride and the
 * mask's int pixels, and builds a region from the drawable extents if no clip is passed. It then
 * shifts negative source origins onto the destination and walks each clamped box row by row. Along
 * each row it advances the destination index and the mask index together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeOutReverse implements IComposer
{
	/**
	 * Must be backed by a DataBufferInt, because compose casts its data buffer to one.
	 */
	private final BufferedImage maskImage;

	public ComposeOutReverse(BufferedImage maskImage)
	{
		this.maskImage= maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner= dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer= surfaceOwner.getBuffer();

		byte dstRawStorage[]= (byte[])surfaceBuffer.getRawStorage();

		int dstStride= surfaceBuffer.getStorageStride();

		int maskRawStorage[]= ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();

		int maskStride= maskImage.getWidth();

		// Without a clip, the whole drawable extent is processed.
		if (dstClipOnSurface == null)
			dstClipOnSurface= RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		if (srcX < 0)
		{
			dstX -= srcX;

			srcX= 0;
		}

		// A source Y of -3 with dstY 4 turns into source Y 0 and dstY 7.
		if (srcY < 0)
		{
			dstY -= srcY;

			srcY= 0;
		}

		Point translation= PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;

		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

		int toDestX= dstX-srcX;

		int toDestY= dstY-srcY;

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();

			int dy1 = box.getY1();

			int dx2 = box.getX2();

			int dy2 = box.getY2();

			// The box is narrowed to the source's footprint on the destination; if it becomes
			// empty, nothing is written for it.
			if (dx1 < (srcX+toDestX))
				dx1 = (srcX+toDestX);

			if (dy1 < (srcY+toDestY))
				dy1 = (srcY+toDestY);

			if (dx2 > (srcX2+toDestX))
				dx2 = (srcX2+toDestX);

			if (dy2 > (srcY2+toDestY))
				dy2 = (srcY2+toDestY);

			for (int y= dy1; y < dy2; y++)
			{
				// The destination holds one byte per pixel, so rows are dstStride bytes apart.
				int dstix= y*dstStride+dx1;

				int maskix= (y-dstY)*maskStride+(dx1-dstX);

				for (int x= dx1; x < dx2; x++)
				{
					byte dv= dstRawStorage[dstix];

					int  mv= maskRawStorage[maskix];

					int fbA= 0;

					// With fbA at 0 only the rounding term is left, and 127/255 is 0, so every
					// byte covered becomes 0.
					int da= ((fbA*(dv&0xff))+127)/255;

					dstRawStorage[dstix]= (byte)(da);

					dstix++;

					maskix++;
				}
			}
		}
	}
}
