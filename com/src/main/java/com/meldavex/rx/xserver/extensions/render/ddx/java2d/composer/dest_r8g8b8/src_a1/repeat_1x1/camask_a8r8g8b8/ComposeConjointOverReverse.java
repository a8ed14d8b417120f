package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// s * mIn + d = s * ((d.a - (s.a/s.a + d.a)s.a)/da) * s * mOver + d =
//  (s * mIn) * (d*(1 - s.a/d.a) + ((s.a/s.a + d.a)s.a)/da) * (s * mOver) + d
public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Each written pixel is the destination's red, green and blue with the top byte cleared. Clip
	 * boxes must still lie inside the mask at (dstX, dstY), because the mask is read for every
	 * pixel.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		//Get the raw storage of drawable
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int []dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		//Get the raw storage of mask
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		// Mask rows are taken to be exactly width ints apart.
		int maskStride = maskImage.getWidth();

		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		//Iterate through each box
		for(Box box: dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();

			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++)
			{
				int dstix =  (y*dstStride + dx1);
				// Mask origin sits at (dstX, dstY), so a box left of or above it gives a negative
				// index.
				int maskix = ((y-dstY)*maskStride + (dx1-dstX));
				for(int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int faDivR = ((mv>>>16) & 0xff);
					int faDivG = ((mv>>>8) & 0xff);
					int faDivB = (mv&0xff);

					// Zero coverage maps to Integer.MAX_VALUE so the division never sees a zero
					// divisor. Otherwise, c=128 gives 65025/128 = 508 and c=255 gives 255.
					int faR = (faDivR == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivR);
					int faG = (faDivG == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivG);
					int faB = (faDivB == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivB);

					// The min. operation mentioned above is being done here
					faR = (faR > 0xff) ? 0 : 0xff - faR;
					// After this step fa is 0 for every c. Values above 255 become 0, and c=255
					// gives 255-255.
					faG = (faG > 0xff) ? 0 : 0xff - faG;
					faB = (faB > 0xff) ? 0 : 0xff - faB;

					int dr = ((dv>>>16) & 0xff);
					int dg = ((dv>>>8) & 0xff);
					int db = (dv&0xff);

					// Only 24 bits are packed.
					dstRawStorage[dstix++] = ((dr<<16)|(dg<<8)|db);
					maskix++;
				}
			}
		}
	}
}
