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

/**
 * Paints one repeated source pixel over a destination with no alpha through a component-alpha
 * mask. Per channel the result is (src*mask + dst*(255-mask))/255.
 */
public class ComposeOver implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage)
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

		//get a reference to the src pixels colours
		int srcPixel;
		{
			IDDXDrawable drawable = srcPicture.getDrawable().getDDXDrawable();
			ISurfaceBuffer buffer = drawable.getBuffer();
			int[] srcRawStorage = (int[]) buffer.getRawStorage();
			// Only the pixel at index 0 is read, once, and it is used for every destination pixel.
			srcPixel = srcRawStorage[0];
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
				// The mask origin is at (dstX, dstY). Each clip box must lie inside the mask area.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

				//iterate over width
				for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++)
				{
					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					// Mask 0 keeps the whole destination channel, and mask 0xff drops it.
					int redFactorDst = (0xff - (maskPixel & 0xff));
					int greenFactorDst = (0xff - ((maskPixel >>> 8) & 0xff));
					int blueFactorDst = (0xff - ((maskPixel >>> 16) & 0xff));

					// The source channel is weighted by its mask channel. Source red comes from
					// bits 16-23 and lands in the destination low byte. The two weights sum to 255,
					// so the result stays within 255.
					int resultRed = (((0xff - redFactorDst) * ((srcPixel >>> 16) & 0xff) + ((dstPixel) & 0xff) * redFactorDst) + 0x7f) / 0xff;
					if (resultRed > 0xff)
						resultRed = 0xff;

					int resultGreen = (((0xff - greenFactorDst) * ((srcPixel >>> 8) & 0xff) + ((dstPixel >>> 8) & 0xff) * greenFactorDst)  + 0x7f) / 0xff;
					if (resultGreen > 0xff)
						resultGreen = 0xff;

					int resultBlue = (((0xff - blueFactorDst) * (srcPixel & 0xff) + ((dstPixel >>> 16) & 0xff) * blueFactorDst) + 0x7f) / 0xff;
					if (resultBlue > 0xff)
						resultBlue = 0xff;

					// The top byte is written as zero.
					dstRawStorage[dstIndex] = resultBlue << 16 | resultGreen << 8 | resultRed;
				}
			}
		}
	}
}
