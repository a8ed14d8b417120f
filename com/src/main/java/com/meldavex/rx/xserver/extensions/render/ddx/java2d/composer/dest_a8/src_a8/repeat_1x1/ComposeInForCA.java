/*
 * Writes into each destination A8 pixel inside the clip the rounded product of its alpha and one
 * source alpha, with the source read only at its first byte. A null clip stands for the whole
 * drawable, so a region over its extents is built first. Each box is then processed row by row,
 * left to right, in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeInForCA implements IComposer
{

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		
		byte srcAlpha = srcRawStorage[0];
		if(dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for(Box b : dstClipOnSurface)
		{
			int dx1 = b.getX1();
			int dy1 = b.getY1();
			int dx2 = b.getX2();
			int dy2 = b.getY2();
			for(int y = dy1; y < dy2; y++)
			{
				int dstix = y * dstStride + dx1;
				for(int x = dx1; x < dx2; x++)
				{
					byte dstAlpha = dstRawStorage[dstix];
					// Both bytes are masked to 0..255 before multiplying. With source 255 and
					// destination 100 the result is (25500+127)/255 = 100, so full source alpha
					// leaves the pixel unchanged.
					int da = ((srcAlpha & 0xFF) *  (dstAlpha & 0xFF) + 127) / 255;
					dstRawStorage[dstix] = (byte)da;
					++dstix;
				}
			}
		}
	}

}
