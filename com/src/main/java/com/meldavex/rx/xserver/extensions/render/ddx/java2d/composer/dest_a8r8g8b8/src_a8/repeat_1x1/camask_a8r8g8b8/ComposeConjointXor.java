/*
 * Applies a conjoint xor of one constant source alpha onto an a8r8g8b8 destination under a
 * per-channel a8r8g8b8 mask. For each pixel of each destination clip box, it computes a source
 * factor that falls as destination alpha exceeds the masked source. It also computes per-channel
 * destination factors that fall as the masked source exceeds the destination alpha. The new alpha
 * sums both scaled alphas, capped at 255. Each color is the destination color times its own
 * factor, so the source adds no color, and results are written in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointXor implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		// The source is the first byte only, one alpha for every pixel; it is masked with 0xFF on
		// use because Java bytes are signed.
		byte sv = srcRawStorage[0];
		
		// Wrap the image in a DataBuffer for fast access
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface==null)
		{
			// A null clip means the drawable's full extents.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for(int y=dy1;y<dy2;y++)
			{
				int dstix = y*dstStride+dx1;
				// The mask origin sits at (dstX, dstY) on the surface, so each row starts at the
				// row and column offsets from that point.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for(int x=dx1;x<dx2;x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// The alpha divisor includes the source alpha, while the red, green and blue
					// divisors are the raw mask channels.
					int faDivA = ((sv&0xFF) * (mv >>> 24) + 127) / 255;
					int faDivR = ((mv>>>16)&0x000000ff);
					int faDivG = ((mv>>>8)&0x000000ff);
					int faDivB = (mv&0x000000ff);

					// fa = max(0, 1-da/sa)
					int faA = (faDivA==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivA;
					int faR = (faDivR==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivR;
					int faG = (faDivG==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivG;
					int faB = (faDivB==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivB;

					// A ratio above 255 means the destination alpha exceeds the masked source,
					// giving 0; otherwise the factor is 255 minus the ratio. Dest alpha 100,
					// source 255, mask alpha 255: ratio 100, factor 155.
					faA=0xFF&((faA>0xFF)?0:0xFF-faA);
					faR=0xFF&((faR>0xFF)?0:0xFF-faR);
					faG=0xFF&((faG>0xFF)?0:0xFF-faG);
					faB=0xFF&((faB>0xFF)?0:0xFF-faB);

					// fb = max(0, 1-sa/da)
					int fbDiv = (dv>>>24);
					// These divisions do not round; source times mask over dest alpha already
					// lands on the 0..255 ratio scale.
					int fbA = (fbDiv==0)?Integer.MAX_VALUE:((sv&0xFF)*(mv>>>24)/fbDiv);
					int fbR = (fbDiv==0)?Integer.MAX_VALUE:((sv&0xFF)*((mv>>>16)&0x000000ff)/fbDiv);
					int fbG = (fbDiv==0)?Integer.MAX_VALUE:((sv&0xFF)*((mv>>>8)&0x000000ff)/fbDiv);
					int fbB = (fbDiv==0)?Integer.MAX_VALUE:((sv&0xFF)*(mv&0x000000ff)/fbDiv);

					// Zero dest alpha forces factor 0. With dest alpha 200, source 255 and mask
					// 100, 255*100/200=127, so the factor is 128.
					fbA=0xFF&((fbA>0xFF)?0:0xFF-fbA);
					fbR=0xFF&((fbR>0xFF)?0:0xFF-fbR);
					fbG=0xFF&((fbG>0xFF)?0:0xFF-fbG);
					fbB=0xFF&((fbB>0xFF)?0:0xFF-fbB);

					// da = sa*Fa+da*Fb
					int da = (((((sv&0xFF) * (mv >>> 24) + 127) / 255)*faA+(dv>>>24)*fbA+0x7f)/0xff);
					// Clamp the result
					if(da>0x000000FF)
						da=0x000000FF;

					// Each color uses its own channel's factor with rounding: red 200 with factor
					// 128 gives (25600+127)/255=100.
					int dr = (((dv>>>16)&0x000000ff)*fbR+0x7f)/0xff;
					int dg = (((dv>>>8)&0x000000ff)*fbG+0x7f)/0xff;
					int db = ((dv&0x000000ff)*fbB+0x7f)/0xff;

					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);

					// Mask and destination indices advance together along the row.
					maskix++;
					dstix++;
				}
			}
		}
	}
}
