/*
 * Replaces each destination A8 pixel inside the clip with one source alpha scaled by the
 * destination's own transparency, rounded and written in place. The source is read only at its
 * first byte, so the same alpha is used for every pixel. A null clip is replaced by a region over
 * the drawable's extents before the boxes are walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeOut implements IComposer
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
					// A fully opaque destination (255) gives factor 0 and becomes 0, while a zero
					// destination takes the source alpha unchanged.
					int fa = 255 - (dstAlpha & 0xFF);
					// For example, source 200 and destination 55 give (200*200+127)/255 = 157.
					int da = ((srcAlpha & 0xFF) * fa + 127) / 255;
					dstRawStorage[dstix] = (byte)da;
					++dstix;
				}
			}
		}
	}

}
