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
 * Disjoint in of a constant a8 source under the mask's alpha channel only. The destination's
 * colour is discarded and only the new alpha is stored.
 */
public class ComposeDisjointIn implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage)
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

					// fa = max(0, 1-(1-da)/sa)
					int faA = (faDivA==0)?Integer.MAX_VALUE:255*(255 - (dv>>>24))/faDivA;

					// Zero source alpha times mask alpha gives factor 0. Dest alpha 255 with any
					// nonzero mask alpha gives 255.
					faA=0xFF&((faA>0xFF)?0:0xFF-faA);

					// da = sa*Fa (unclamped)
					int da = (((((sv&0xFF) * (mv >>> 24) + 127) / 255)*faA+0x7f)/0xff);

					// The masked source times faA is at most 65025, so da is at most 255 and needs
					// no clamp. Red, green and blue become zero.
					dstRawStorage[dstix] = (da<<24);

					maskix++;
					dstix++;
				}
			}
		}
	}
}
