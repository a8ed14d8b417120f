/*
 * Composites one constant source alpha onto an a8r8g8b8 destination under a per-channel a8r8g8b8
 * mask, changing only the destination alpha. compose walks each box of the destination clip row by
 * row. For each pixel it derives a source factor from the destination alpha and the masked source
 * alpha. It then adds the masked source, scaled by that factor, to the full destination alpha in
 * place.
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

public class ComposeConjointOverReverse implements IComposer
{
	/**
	 * Mask whose pixel (0,0) lines up with surface pixel (dstX, dstY); its rows are taken to be
	 * exactly its width long.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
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
		// Only the first byte is read, so one alpha serves every pixel; the byte is signed, hence
		// each use masks it with 0xFF.
		byte sv = srcRawStorage[0];
		
		// Wrap the image in a DataBuffer for fast access
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface==null)
		{
			// With no clip, the drawable's whole extent is composed.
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
				// Example: y=5, dx1=10, dstY=3, dstX=8 and mask width 20 give mask index
				// 2*20+2=42.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				
				for(int x=dx1;x<dx2;x++)
				{
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					// Rounded product of source and mask alpha: source 128 with mask alpha 255
					// gives (32640+127)/255=128. The color divisors below are the raw mask
					// channels alone.
					int faDivA = ((sv&0xFF) * (mv >>> 24) + 127) / 255;
					int faDivR = ((mv>>>16)&0x000000ff);
					int faDivG = ((mv>>>8)&0x000000ff);
					int faDivB = (mv&0x000000ff);

					// fa = max(0, 1-da/sa)
					int faA = (faDivA==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivA;
					int faR = (faDivR==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivR;
					int faG = (faDivG==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivG;
					int faB = (faDivB==0)?Integer.MAX_VALUE:255*(dv>>>24)/faDivB;

					// A zero source alpha times mask channel gives Integer.MAX_VALUE, hence factor
					// 0. With dest alpha 128, source 255 and mask 255 the ratio is 128, so the
					// factor is 127.
					faA=0xFF&((faA>0xFF)?0:0xFF-faA);
					faR=0xFF&((faR>0xFF)?0:0xFF-faR);
					faG=0xFF&((faG>0xFF)?0:0xFF-faG);
					faB=0xFF&((faB>0xFF)?0:0xFF-faB);

					// da = sa*Fa+da
					int da = (((((sv&0xFF) * (mv >>> 24) + 127) / 255)*faA+0xFF*(dv>>>24)+0x7f)/0xff);

					// The sum is capped here. With sv=200, mask alpha 255, factor 127 and dest
					// alpha 128 the result is 228.
					if(da>0x000000FF)
						da=0x000000FF;

					int dr = ((dv>>>16)&0x000000ff);
					int dg = ((dv>>>8)&0x000000ff);
					int db = (dv&0x000000ff);

					// Red, green and blue are written back unchanged, so only the alpha byte can
					// differ.
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);

					// Both indices step one pixel at a time because each box row is contiguous in
					// both buffers.
					maskix++;
					dstix++;
				}
			}
		}
	}
}
