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

/**
 * Disjoint atop of a constant a8 source onto an a8r8g8b8 destination under a per-channel mask. The
 * source factor uses dest transparency, and the dest factor the transparency of the source alpha
 * times the mask.
 */
public class ComposeDisjointAtop implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage)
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
		// Only the first source byte is read, so the source alpha is constant across the clip.
		byte sv = srcRawStorage[0];
		
		// Wrap the image in a DataBuffer for fast access
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface==null)
		{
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
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for(int x=dx1;x<dx2;x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					int faDivA = ((sv&0xFF) * (mv >>> 24) + 127) / 255;
					int faDivR = ((mv>>>16)&0x000000ff);
					int faDivG = ((mv>>>8)&0x000000ff);
					int faDivB = (mv&0x000000ff);

					// fa = max(0, 1-(1-da)/sa)
					int faA = (faDivA==0)?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivA;
					int faR = (faDivR==0)?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivR;
					int faG = (faDivG==0)?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivG;
					int faB = (faDivB==0)?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivB;

					// A zero source alpha times mask channel gives factor 0. Dest alpha 255 with a
					// nonzero mask channel gives factor 255, and dest alpha 0 with mask 255 gives
					// 0.
					faA=0xFF&((faA>0xFF)?0:0xFF-faA);
					faR=0xFF&((faR>0xFF)?0:0xFF-faR);
					faG=0xFF&((faG>0xFF)?0:0xFF-faG);
					faB=0xFF&((faB>0xFF)?0:0xFF-faB);

					// fb = min(1, (1-sa)/da)
					int fbDiv = (dv>>>24);
					int fbA = (fbDiv==0)?Integer.MAX_VALUE:(0xff*(255 - ((sv&0xFF) * (mv>>>24) + 127) / 255)/fbDiv);
					int fbR = (fbDiv==0)?Integer.MAX_VALUE:(0xff*(255 - ((sv&0xFF) * ((mv>>>16)&0x000000ff) + 127) / 255)/fbDiv);
					int fbG = (fbDiv==0)?Integer.MAX_VALUE:(0xff*(255 - ((sv&0xFF) * ((mv>>>8)&0x000000ff) + 127) / 255)/fbDiv);
					int fbB = (fbDiv==0)?Integer.MAX_VALUE:(0xff*(255 - ((sv&0xFF) * (mv&0x000000ff) + 127) / 255)/fbDiv);

					// Capped at 255 so that a transparent destination, which yields
					// Integer.MAX_VALUE, means factor 1. With dest alpha 100, source 255 and mask
					// 200, 255*55/100=140 stays below the cap.
					if(fbA>0xff)
						fbA=0xff;

					if(fbR>0xff)
						fbR=0xff;

					if(fbG>0xff)
						fbG=0xff;

					if(fbB>0xff)
						fbB=0xff;

					// da = sa*Fa+da*Fb
					int da = (((((sv&0xFF) * (mv >>> 24) + 127) / 255)*faA+(dv>>>24)*fbA+0x7f)/0xff);
					// Clamp the result
					if(da>0x000000FF)
						da=0x000000FF;

					// Colour bytes are scaled by the dest factor and rounded to nearest. At factor
					// 255 they stay unchanged.
					int dr = (((dv>>>16)&0x000000ff)*fbR+0x7f)/0xff;
					int dg = (((dv>>>8)&0x000000ff)*fbG+0x7f)/0xff;
					int db = ((dv&0x000000ff)*fbB+0x7f)/0xff;

					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);

					maskix++;
					dstix++;
				}
			}
		}
	}
}
