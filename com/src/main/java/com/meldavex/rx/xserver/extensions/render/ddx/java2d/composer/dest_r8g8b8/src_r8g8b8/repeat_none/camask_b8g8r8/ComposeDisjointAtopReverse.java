package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * Composes source pixels into the destination surface through a per-channel mask, writing 24-bit
 * pixels in place. Each clip box is clamped to the source extent, so source pixels never repeat.
 */
public class ComposeDisjointAtopReverse implements IComposer
{

	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture source, Picture destination,
			Region realClipLimitedDestinationRegion, int srcX, int srcY,
			int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = destination.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = source.getDrawable().getDDXDrawable();


		//DEST
		ISurfaceBuffer buffer = surfaceOwner.getBuffer();
		int [] image = (int[]) buffer.getRawStorage();
		// The raw storage cast needs surfaces backed by int arrays.
		int imageStride = buffer.getStorageStride();

		//SOURCE
		ISurfaceBuffer sbuffer = srcOwner.getBuffer();
		int [] srcImage = (int[]) sbuffer.getRawStorage();
		int srcImageStride = sbuffer.getStorageStride();

		//MASK
		int[] maskArray = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// getData() hands back a copy of the raster, so the mask is read as a snapshot on each
		// call, and it must be int-backed. Rows are taken as packed at the image width.
		int maskStride = maskImage.getWidth();

		//If no clip boundaries are specified, use the whole image



		if (realClipLimitedDestinationRegion == null)
		{
			realClipLimitedDestinationRegion = RegionFactory.getInstance().createRegion(destination.getDrawable().getDrawableExtents());
		}

		//prepare x/y for offset

		if (srcX < 0)
		{
			// A negative source origin is moved onto the destination, so srcX=-3, dstX=10 becomes
			// srcX=0, dstX=13. The mask origin shifts with it.
			dstX-=srcX;
			srcX=0;
		}
		if (srcY < 0)
		{
			dstY-=srcY;
			srcY=0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(source);
		int widthBoundary = source.getDrawable().getWidth()+translation.x;
		int heightBoundary = source.getDrawable().getHeight()+translation.y;

		//translate the source x (which is the bounds check region we'll be watching for) around the mask image coordinates
		//the "masked image" is then put in dstX dstY, so the drawing boundaries are not in srcX,srcY.

		int srcImageToDestOffsetX = dstX-srcX;
		int srcImageToDestOffsetY = dstY-srcY;

		//for each "clip region" boundary
		for (Box box : realClipLimitedDestinationRegion)
		{
			int boxX0 = box.getX1(); //inclusive
			int boxY0 = box.getY1();
			int boxXMax = box.getX2(); //exclusive
			int boxYMax = box.getY2();

			//ensure we are not writing outside the source image boundary
			if(boxX0 < srcX + srcImageToDestOffsetX)
			{
				// This clamping keeps sIndex from going negative. With an offset of 13, a box
				// starting at x=5 starts at 13.
				boxX0 = srcX + srcImageToDestOffsetX;
			}

			if(boxY0 < srcY + srcImageToDestOffsetY)
			{
				boxY0 = srcY + srcImageToDestOffsetY;
			}

			if(boxXMax > widthBoundary + srcImageToDestOffsetX)
			{
				boxXMax = widthBoundary + srcImageToDestOffsetX;
			}

			if(boxYMax > heightBoundary + srcImageToDestOffsetY)
			{
				boxYMax = heightBoundary + srcImageToDestOffsetY;
			}


			for(int y=boxY0; y < boxYMax; y++)
			{
				int sIndex = (y-srcImageToDestOffsetY)*srcImageStride + (boxX0-srcImageToDestOffsetX);
				int dIndex = (y)*imageStride + (boxX0);
				// Mask coordinates are relative to the adjusted dstX/dstY, not to the source.
				int mIndex = (y-dstY)*maskStride + (boxX0-dstX);
				for(int x=boxX0; x < boxXMax; x++)
				{
					int s = srcImage[sIndex];
					int d = image[dIndex];
					int m = maskArray[mIndex];

					int fa0,fa1, fa2, fb0, fb1, fb2;

					// Mask byte 0 (bits 0-7) pairs with pixel bits 16-23, so the mask channel
					// order is the reverse of the pixel's.
					int fa0Div = (0x00 << 0) | ((m >>> 0) & 0xFF);
					// 0*255/m is 0 for any nonzero mask byte, so fa stays 0. When m=0, the
					// MAX_VALUE path is clamped to 255, but there the source weighted by the mask
					// is 0.
					fa0 = fa0Div == 0 ? Integer.MAX_VALUE : (0*255)/fa0Div;

					int fa1Div = (0x00 << 0) | ((m >>> 8) & 0xFF);
					fa1 = fa1Div == 0 ? Integer.MAX_VALUE : (0*255)/fa1Div;

					int fa2Div = (0x00 << 0) | ((m >>> 16) & 0xFF);
					fa2 = fa2Div == 0 ? Integer.MAX_VALUE : (0*255)/fa2Div;


					if (fa0 > 255)
					{
						fa0 = 255;
					}
					if (fa1 > 255)
					{
						fa1 = 255;
					}
					if (fa2 > 255)
					{
						fa2 = 255;
					}

					int fb0Div = 255;
					// The two inversions leave fb equal to m, since 255 - (255 - m) = m. For
					// example, m=64 gives fb=64.
					int fb0Num = (255*(255 - ((m & 0xFF) >>> 0)));
					fb0 = ((fb0Num/fb0Div));
					fb1 = (255*(255 - ((m >>> 8) & 0xFF)))/255;
					fb2 = (255*(255 - ((m >>> 16) & 0xFF)))/255;
					fb0 =  (fb0 > 255) ? 0 : 255 - fb0;
					fb1 =  (fb1 > 255) ? 0 : 255 - fb1;
					fb2 =  (fb2 > 255) ? 0 : 255 - fb2;

					int result0, result1, result2;


					int s0 = ((s >>> 16) & 0xFF);
					int s1 = ((s >>> 8)  & 0xFF);
					int s2 = ((s >>> 0)  & 0xFF);

					int d0 = ((d >>> 16) & 0xFF);
					int d1 = ((d >>> 8)  & 0xFF);
					int d2 = ((d >>> 0)  & 0xFF);


					// Adding 127 before dividing by 255 rounds to nearest. When m=0 the result is
					// 0. When m=128 and d=200, it is (200*128+127)/255 = 100.
					result0 = ((s0*fa0Div*fa0/255) + d0*fb0 + 127) / 255;
					result1 = ((s1*fa1Div*fa1/255) + d1*fb1 + 127) / 255;
					result2 = ((s2*fa2Div*fa2/255) + d2*fb2 + 127) / 255;
					if(result0 > 255)
					{
						result0 = 255;
					}
					if(result1 > 255)
					{
						result1 = 255;
					}
					if(result2 > 255)
					{
						result2 = 255;
					}
					// The top byte is always written as 0.
					image[dIndex] = ((result0) << 16) | ((result1) << 8) | ((result2) << 0);


					sIndex++;
					dIndex++;
					mIndex++;
				}
			}
		}

	}
}
