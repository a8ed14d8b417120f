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

/*
mode| As Source Factor
----+-----------------
Xor | if (d.a >= s.a)        then 1 else (1-d.a/s.a)
*/

//(d.a >= s.a) ? (d.a - s.a) * d : d
public class ComposeConjointXor implements IComposer
{
	/**
	 * Mask pixels are packed ints placed with (0,0) at surface point (dstX, dstY). Red, green and
	 * blue are read as separate coverages c in 0..255.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Each destination channel becomes d*(255-s*c)/255, rounded, with s the source bit. Every clip box
	 * must lie inside the mask's footprint, or the index reads the wrong row or past the array. A null
	 * clip means the whole drawable.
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
				// Both indexes advance one int per x along the row.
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

					// A zero channel maps to Integer.MAX_VALUE, which avoids a zero divisor and is
					// clamped to 0 below. Examples: c=128 gives 508 and c=255 gives 255.
					int faR = (faDivR == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivR);
					int faG = (faDivG == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivG);
					int faB = (faDivB == 0) ? 0x7fffffff : (int)(((long)0xff*0xff)/faDivB);

					// The min. operation mentioned above is being done here
					faR = (faR > 0xff) ? 0 : 0xff - faR;
					// After this every fa is 0, since only c=255 reaches 255 and 0xff-255 is 0.
					faG = (faG > 0xff) ? 0 : 0xff - faG;
					faB = (faB > 0xff) ? 0 : 0xff - faB;

					// The following division is equivalent to (s/s.a) * da where s and da are pre-multiplied
					// (mv/mv.a is equivalently employed because mv is coming from mask - a non-pre-multiplied rep)
					int fbDiv = 255;
					int fbR = (255*((mv>>>16) & 0xff))/fbDiv;
					int fbG = (255*((mv>>>8) & 0xff))/fbDiv;
					int fbB = (255*(mv&0xff))/fbDiv;

					// The min. operation mentioned above is being done here
					fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
					fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
					fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

					// There is a slight (+0x7f.) break for rounding considerations
					int dr = (((dv>>>16) & 0xff)*fbR + 0x7f)/0xff;
					// Example: d=255, c=1 gives (255*254+127)/255 = 254. c=255 clears the channel.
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
