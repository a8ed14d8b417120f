/*
 * Combines the single source alpha and each destination A8 alpha inside the clip, each weighted by
 * a factor from the other's transparency, and writes the rounded sum in place. Each factor is 255
 * times one side's transparency divided by the other side's alpha, capped at 255. Only the first
 * source byte is read. A null clip is replaced by the drawable's extents before the boxes are
 * walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointXor implements IComposer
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
					
					int faDiv = (srcAlpha & 0xFF);
					// Source alpha 0 skips the division; the capped factor then multiplies 0, so
					// the source term vanishes.
					int fa = (faDiv == 0) ? 0x7FFFFFFF : (255 * (255 - (dstAlpha & 0xFF)))/ faDiv;
					if(fa > 255) fa = 255;
					
					int fbDiv = (dstAlpha & 0xFF);
					// Likewise, a zero destination alpha zeroes the destination term.
					int fb = (fbDiv == 0) ? 0x7FFFFFFF : (255 * (255 - (srcAlpha & 0xFF)))/ fbDiv;
					if(fb > 255) fb = 255;
					
					int da = ((srcAlpha & 0xFF) *  fa + (dstAlpha & 0xFF) *  fb + 127) / 255;
					// For example, source 200 and destination 100 give fa 197 and fb 140, then
					// (39400+14000+127)/255 = 209.
					if(da > 255) da = 255;
					dstRawStorage[dstix] = (byte)da;
					++dstix;
				}
			}
		}
	}

}
