/*
 * Rewrites each destination A8 pixel inside the clip as its own alpha times a factor computed from
 * that alpha and one source alpha byte, in place. Only the first byte of the source buffer is
 * read, so every pixel uses the same source alpha. A null clip is replaced by a region covering
 * the drawable's extents, and each box is then walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointInReverse implements IComposer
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
					int fbDiv = (dstAlpha & 0xFF);
					// Zero destination alpha would divide by zero, so it takes Integer.MAX_VALUE
					// instead; the next line turns that into factor 0, so the pixel stays 0.
					int fb = (fbDiv == 0) ? 0x7FFFFFFF : (255 * (255 - (srcAlpha & 0xFF)))/ fbDiv;
					fb = (fb > 255) ? 0 : (255 - fb);
					// Adding 127 before dividing rounds to nearest. For example, source 200 and
					// destination 100 give 14025/100 = 140, then factor 115, then (11500+127)/255
					// = 45.
					int da = ((dstAlpha & 0xFF) *  fb + 127) / 255;
					dstRawStorage[dstix] = (byte)da;
					++dstix;
				}
			}
		}
	}

}
