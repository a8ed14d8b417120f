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
 * Per-channel mask composer onto an int surface. Each destination channel becomes d*c/255, rounded,
 * with c the source bit times the matching mask byte.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Precondition: every clip box lies inside the mask at (dstX, dstY). Otherwise the mask index
	 * reads the wrong row or past the array. A null clip means the whole drawable.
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
				// Both indexes advance together, one int per x.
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

					// Zero c maps to Integer.MAX_VALUE, which avoids dividing by zero. Any other c
					// gives 0.
					int faR = (faDivR == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivR);
					int faG = (faDivG == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivG);
					int faB = (faDivB == 0) ? 0x7fffffff : (int)(((long)0xff*0)/faDivB);

					// The min. operation mentioned above is being done here
					if(faR > 0xff) faR = 0xff;
					// After the cap fa is 255 for c=0 and 0 otherwise.
					if(faG > 0xff) faG = 0xff;
					if(faB > 0xff) faB = 0xff;

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int fbDiv = 255;
					// fb starts as 255-c, and the flip below turns it back into c.
					int fbR = (255*(0xff - ((mv>>>16) & 0xff)))/fbDiv;
					int fbG = (255*(0xff - ((mv>>>8) & 0xff)))/fbDiv;
					int fbB = (255*(0xff - (mv&0xff)))/fbDiv;

					// The min. operation mentioned above is being done here
					fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
					// 0xff-(255-c) is c, so c=0 clears the channel and c=255 keeps it.
					fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
					fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

					// There is a slight (+0x7f.) break for rounding considerations
					int dr = (((dv>>>16) & 0xff)*fbR + 0x7f)/0xff;
					// Example: d=200, c=64 gives (200*64+127)/255 = 50.
					int dg = (((dv>>>8) & 0xff)*fbG + 0x7f)/0xff;
					int db = ((dv&0xff)*fbB + 0x7f)/0xff;

					// The top byte is always written as zero.
					dstRawStorage[dstix++] = ((dr<<16)|(dg<<8)|db);
					maskix++;
				}
			}
		}
	}
}
