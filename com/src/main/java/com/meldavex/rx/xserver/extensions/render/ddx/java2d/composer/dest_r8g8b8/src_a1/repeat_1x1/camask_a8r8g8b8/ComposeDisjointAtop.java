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

/**
 * Per-channel mask composer onto an int surface. Each destination channel becomes d*(255-sv*c)/255,
 * rounded, with c the source bit times the matching mask byte.
 */
public class ComposeDisjointAtop implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Precondition: every clip box lies inside the mask placed at (dstX, dstY). Otherwise the
	 * index leaves the row or the array. A null clip covers the drawable's extents.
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
		// Mask rows are taken to be exactly width ints apart in the copied raster.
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
				int dstix =  (y*dstStride + dx1);
				// The mask index tracks dstix one-for-one across the row.
				int maskix = ((y-dstY)*maskStride + (dx1-dstX));
				for(int x = dx1; x < dx2; x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = sv * maskRawStorage[maskix];

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int faDivR = ((mv>>>16) & 0xff);
					int faDivG = ((mv>>>8) & 0xff);
					int faDivB = (mv&0xff);

					// The numerator is 0, so any non-zero c gives 0. Zero c gives
					// Integer.MAX_VALUE, which avoids dividing by zero.
					int faR = (faDivR == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivR);
					int faG = (faDivG == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivG);
					int faB = (faDivB == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivB);

					// The min. operation mentioned above is being done here
					faR = (faR > 0xff) ? 0 : 0xff - faR;
					// After this fa is 255 where c > 0 and 0 where c is 0.
					faG = (faG > 0xff) ? 0 : 0xff - faG;
					faB = (faB > 0xff) ? 0 : 0xff - faB;

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int fbDiv = 255;
					// fbDiv cancels the 255, so fb is 255-c. That is never above 255, so the cap
					// below leaves it unchanged.
					int fbR = (255*(0xff - ((mv>>>16) & 0xff)))/fbDiv;
					int fbG = (255*(0xff - ((mv>>>8) & 0xff)))/fbDiv;
					int fbB = (255*(0xff - (mv&0xff)))/fbDiv;

					// The min. operation mentioned above is being done here
					if(fbR > 0xff) fbR = 0xff;
					if(fbG > 0xff) fbG = 0xff;
					if(fbB > 0xff) fbB = 0xff;

					// There is a slight (+0x7f.) break for rounding considerations
					int dr = (((dv>>>16) & 0xff)*fbR + 0x7f)/0xff;
					// Example: d=80, c=200 gives (80*55+127)/255 = 17. c=0 keeps d exactly.
					int dg = (((dv>>>8) & 0xff)*fbG + 0x7f)/0xff;
					int db = ((dv&0xff)*fbB + 0x7f)/0xff;

					// Only 24 bits are packed, so the top byte ends as zero.
					dstRawStorage[dstix++] = ((dr<<16)|(dg<<8)|db);
					maskix++;
				}
			}
		}
	}
}
