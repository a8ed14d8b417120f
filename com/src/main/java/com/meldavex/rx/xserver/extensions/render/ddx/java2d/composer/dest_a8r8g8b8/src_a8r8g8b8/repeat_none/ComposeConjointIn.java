/*
 * Composites a 32-bit source onto a 32-bit destination in place, keeping only the source scaled by
 * fa = min(255, 255*Ad/As). The destination's colour is dropped, and its alpha only sets fa. Clip
 * boxes are trimmed to where the shifted source lands and walked row by row, reading channels from
 * the top byte (alpha) down to blue.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointIn implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		// A null clip falls back to the full extent of the destination drawable.
		if(dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		if(srcX < 0)
		{
			dstX-=srcX;
			srcX = 0;
		}
		if(srcY < 0)
		{
			dstY-=srcY;
			srcY = 0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		// These offsets map source coordinates to destination coordinates, after any negative
		// origin was folded into the destination origin.
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			if(dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;
			if(dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;
			if(dx2  > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;
			if(dy2  > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;
			for(int y = dy1; y< dy2; y++)
			{
				// Row-major indexes with strides counted in ints; the source column is the
				// destination column minus toDestX.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for(int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int faDiv = sv>>>24;
					// As 0 counts as unbounded and is clamped to 255. For As 200 and Ad 100, fa is
					// 25500/200 = 127.
					int fa = ((faDiv == 0) ? Integer.MAX_VALUE : 255 * (dv>>>24)/faDiv);
					if(fa > 0xff)
						fa = 0xff;
					// No clamp is needed, since (255*255 + 127)/255 is at most 255. Alpha here is
					// (200*127 + 127)/255 = 100.
					int da = ((sv>>>24)*fa+0x7f)/0xff;
					int dr = (((sv>>>16)&0x000000ff)*fa+0x7f)/0xff;
					int dg = (((sv>>>8)&0x000000ff)*fa+0x7f)/0xff;
					int db = (((sv>>>0)&0x000000ff)*fa+0x7f)/0xff;
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
