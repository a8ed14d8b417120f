/*
 * Scales each destination pixel inside the clip by the inverse of a component mask, giving
 * dst*(255-mask)/255 per channel rounded to nearest, the same arithmetic as ComposeOutReverse.
 * compose walks the clip boxes row by row, stepping destination and mask indexes together and
 * overwriting the destination in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer
{
	private final BufferedImage maskImage;
	
	/**
	 * compose reads the mask through a DataBufferInt cast, so the image must use int-packed
	 * storage, and its width is used as the row stride.
	 */
	public ComposeXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
	//get a reference to the dst pixel colours
		int[] dstRawStorage;
		int dstStride;
		{
			IDDXDrawable drawable = dstPicture.getDrawable().getDDXDrawable();
			ISurfaceBuffer buffer = drawable.getBuffer();
			dstRawStorage = (int[]) buffer.getRawStorage();
			dstStride = buffer.getStorageStride();
		}

		//get a reference to colours for the mask image
		int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
		int maskStride = this.maskImage.getWidth();

		//iterate over the clip region
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			//calculate the offset from the start of rasters
			for (int y = dy1; y < dy2; y++)
			{
				int dstIndex = y * dstStride + dx1;
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

				//iterate over width
				for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++)
				{
					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					int redFactorSrc = (0xff - (maskPixel & 0xff));
					int greenFactorSrc = (0xff - ((maskPixel >>> 8) & 0xff));
					int blueFactorSrc = (0xff - ((maskPixel >>> 16) & 0xff));

					// Adding 0x7f before dividing by 0xff rounds to nearest: dst red 100 with mask
					// red 100 gives factor 155 and (15500+127)/255 = 61.
					int resultRed = (((dstPixel) & 0xff) * redFactorSrc + (0x7f)) / 0xff;
					int resultGreen = (((dstPixel >>> 8) & 0xff) * greenFactorSrc + (0x7f)) / 0xff;
					int resultBlue = (((dstPixel >>> 16) & 0xff) * blueFactorSrc + (0x7f)) / 0xff;

					// Red returns to the low byte and blue to bits 16-23; the top byte is written
					// as zero.
					dstRawStorage[dstIndex] = resultBlue << 16 | resultGreen << 8 | resultRed;
				}
			}
		}
	}
}
