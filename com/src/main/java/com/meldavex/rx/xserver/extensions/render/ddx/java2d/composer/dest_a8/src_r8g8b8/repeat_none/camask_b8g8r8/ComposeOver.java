/*
 * Fills with 255 every byte of an 8-bit alpha destination that lies in the clip and within the
 * source placed at the destination offset. compose gets the destination byte array and stride and
 * the mask's int pixels, and falls back to the drawable extents when the clip is null. It then
 * moves negative source origins onto the destination and runs through each clipped box row by row.
 * The destination and mask indices advance together along each row.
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

public class ComposeOver implements IComposer
{
	/**
	 * compose casts this image's data buffer to DataBufferInt, so it must be int-backed.
	 */
	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage)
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

		// A null clip is replaced by a region covering the drawable's extents.
		if (dstClipOnSurface == null)
			dstClipOnSurface= RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		if (srcX < 0)
		{
			dstX -= srcX;

			srcX= 0;
		}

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

			// Clamps the box to the source's placed extent, from dstX to dstX plus source width
			// plus translation.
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
				int dstix= y*dstStride+dx1;

				// The mask is indexed relative to (dstX, dstY), with one int per pixel and a row
				// stride equal to its width.
				int maskix= (y-dstY)*maskStride+(dx1-dstX);

				for (int x= dx1; x < dx2; x++)
				{
					byte dv= dstRawStorage[dstix];

					int  mv= maskRawStorage[maskix];

					int fbA= 0;

					// (255*255+127)/255 = 65152/255 = 255 whatever the old byte is, because fbA is
					// 0.
					int da= ((255*255)+((dv&0xff)*fbA)+127)/255;

					if (da > 255)
						da= 255;

					// 255 is stored as byte -1, and reads mask it with 0xff to get 255 back.
					dstRawStorage[dstix]= (byte)(da);

					dstix++;

					maskix++;
				}
			}
		}
	}
}
