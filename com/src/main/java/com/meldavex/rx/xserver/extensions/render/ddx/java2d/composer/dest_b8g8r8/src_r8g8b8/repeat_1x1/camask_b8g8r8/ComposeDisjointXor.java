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
 * Composes one repeated source pixel through a component-alpha mask onto a destination with no
 * alpha, using disjoint Xor factors per channel. Destination and mask hold red in the low byte and
 * blue in bits 16-23. The source holds them the other way round.
 */
public class ComposeDisjointXor implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeDisjointXor(BufferedImage maskImage)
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
			// Only the pixel at index 0 is read, once, and it is applied to every destination
			// pixel.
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
				//calculate indexes for the destination and mask rasters
				int dstIndex = y * dstStride + dx1;
				// The mask origin sits at (dstX, dstY) on the destination, so every clip box must
				// lie inside the mask area. Otherwise the index runs off the array or lands on
				// another row. Example: dstX 10, dstY 5 and mask width 20 put pixel (12, 7) at
				// 2*20+2 = 42.
				int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

				//iterate over width
				for (int x = dx1; x < dx2; x++, dstIndex++, maskIndex++)
				{
					int dstPixel = dstRawStorage[dstIndex];
					int maskPixel = maskRawStorage[maskIndex];

					//1) src factors: the dst has no alpha, so a src factor is only
					//non-zero where the mask channel is zero
					int maskDivRed = (maskPixel & 0xff);
					int maskDivGreen = ((maskPixel >>> 8) & 0xff);
					int maskDivBlue = ((maskPixel >>> 16) & 0xff);

					// A zero mask channel stands for an unbounded ratio. MAX_VALUE is clamped to
					// 0xff below, before any multiply, so src*factor cannot overflow an int. Any
					// other mask value gives 0.
					int redFactorS = (maskDivRed == 0) ? (Integer.MAX_VALUE) : (0 / maskDivRed);
					int greenFactorS = (maskDivGreen == 0) ? (Integer.MAX_VALUE) : (0 / maskDivGreen);
					int blueFactorS = (maskDivBlue == 0) ? (Integer.MAX_VALUE) : (0 / maskDivBlue);
					if (redFactorS > 0xff)
						redFactorS = 0xff;
					if (greenFactorS > 0xff)
						greenFactorS = 0xff;
					if (blueFactorS > 0xff)
						blueFactorS = 0xff;

					//2) dst factors
					int dstDiv = 0xff;
					int redFactorR = (0xff * (0xff - (maskPixel & 0xff))) / dstDiv;
					int greenFactorR = (0xff * (0xff - ((maskPixel >>> 8) & 0xff))) / dstDiv;
					int blueFactorR = (0xff * (0xff - ((maskPixel >>> 16) & 0xff))) / dstDiv;
					if (redFactorR > 0xff)
						redFactorR = 0xff;
					if (greenFactorR > 0xff)
						greenFactorR = 0xff;
					if (blueFactorR > 0xff)
						blueFactorR = 0xff;

					// Adding 0x7f rounds to nearest, and a factor of 0xff returns the channel
					// unchanged. With a mask channel of 0 both factors are 0xff, but the source is
					// weighted by that mask channel, so src 200 and dst 100 give 100.
					int resultRed = (((srcPixel >>> 16) & 0xff) * maskDivRed * redFactorS / 0xff + (dstPixel & 0xff) * redFactorR + 0x7f) / 0xff;
					if (resultRed > 0xff)
						resultRed = 0xff;

					int resultGreen = (((srcPixel >>> 8) & 0xff) * maskDivGreen * greenFactorS / 0xff + ((dstPixel >>> 8) & 0xff) * greenFactorR + 0x7f) / 0xff;
					if (resultGreen > 0xff)
						resultGreen = 0xff;

					int resultBlue = ((srcPixel & 0xff) * maskDivBlue * blueFactorS / 0xff + ((dstPixel >>> 16) & 0xff) * blueFactorR + 0x7f) / 0xff;
					if (resultBlue > 0xff)
						resultBlue = 0xff;

					// Written back as b8g8r8, with the top byte always zero.
					dstRawStorage[dstIndex] = resultBlue << 16 | resultGreen << 8 | resultRed;
				}
			}
		}
	}
}
