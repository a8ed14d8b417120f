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

// s * mIn + d = s * (d.a - (s.a/s.a + d.a)s.a/da) * s * mOut + d =
//  (s * mIn) * (d*(1 - s.a) + (s.a/s.a + d.a)s.a/da) * (s * mOut) + d
public class ComposeConjointOutReverse implements IComposer
{
	/**
	 * Mask pixels are packed ints, one per destination pixel, with mask (0,0) over surface point
	 * (dstX, dstY). Only the red, green and blue bytes are read, each as a coverage c in 0..255.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Every clip box must lie inside the mask's footprint. A pixel outside it reads the wrong mask row
	 * or runs past the array. Each channel becomes d*(255-s*c)/255, rounded, with s the source bit.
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
		// getData() returns a copy, so the mask is only read. Rows are taken to be exactly width
		// ints apart.
		int maskStride = maskImage.getWidth();

		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		//Iterate through each box
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
		// channel's source alpha is sv times its mask channel.
		final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		for(Box box: dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();

			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y = dy1; y < dy2; y++)
			{
				// Both indexes start at the box's left edge and step one int per x.
				int dstix =  (y*dstStride + dx1);
				int maskix = ((y-dstY)*maskStride + (dx1-dstX));
				for(int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = sv * maskRawStorage[maskix];
					// fbDiv of 255 cancels the 255 factor, so each fb starts as c and ends as
					// 255-c.
					int fbDiv = 255;

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int fbR = (255*((mv>>>16) & 0xff))/fbDiv;
					int fbG = (255*((mv>>>8) & 0xff))/fbDiv;
					int fbB = (255*(mv&0xff))/fbDiv;

					// The min. operation mentioned above is being done here
					fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
					fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
					fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

					// There is a slight (+0x7f.) break for rounding considerations
					int dr = (((dv>>>16) & 0xff)*fbR + 0x7f)/0xff;
					// Example: d=200, c=64 gives (200*191+127)/255 = 150. c=255 clears the channel
					// and c=0 keeps it.
					int dg = (((dv>>>8) & 0xff)*fbG + 0x7f)/0xff;
					int db = ((dv&0xff)*fbB + 0x7f)/0xff;

					// Only 24 bits are packed, so the top byte is always written as zero.
					dstRawStorage[dstix++] = ((dr<<16)|(dg<<8)|db);
					maskix++;
				}
			}
		}
	}
}
