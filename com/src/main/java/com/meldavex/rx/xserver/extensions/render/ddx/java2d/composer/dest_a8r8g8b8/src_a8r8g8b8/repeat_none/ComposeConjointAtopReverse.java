/*
 * Composites a 32-bit source picture onto a 32-bit destination in place, with alpha in the top
 * byte, then red, green and blue. Clip boxes are trimmed to the source area shifted into
 * destination space and walked row by row with paired indexes into the raw int arrays. Each output
 * channel is the source times fa plus the destination times fb, both factors from 0 to 255 taken
 * from the ratio of the two alphas.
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

public class ComposeConjointAtopReverse implements IComposer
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
		// With no clip, the whole extent of the destination drawable is processed.
		if(dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source origin moves to zero and pushes the destination origin along by the
		// same amount: srcX -3 with dstX 10 becomes 0 and 13.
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
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			// Clamp each box to the source rectangle in destination space, where srcX + toDestX
			// equals dstX; a box left empty runs no iterations.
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
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for(int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int faDiv = sv>>>24;
					// fa is 255 minus min(255, 255*Ad/As), and As 0 yields 0. For As 128 and Ad 64
					// the ratio is 127, so fa is 128.
					int fa = ((faDiv == 0) ? Integer.MAX_VALUE : 255 * (dv>>>24)/faDiv);
					fa = (fa > 0xff) ? 0x00 : 0xff - fa;
					int fbDiv = dv>>>24;
					// fb is min(255, 255*As/Ad), or 255 when Ad is 0; with the same pixel, 510
					// clamps to 255.
					int fb = ((fbDiv == 0) ? Integer.MAX_VALUE : 255 * (sv>>>24)/fbDiv);
					if(fb > 0xff)
						fb = 0xff;
					// The sum of the two products can reach 510, hence the clamp, and adding 0x7f
					// rounds to nearest. Alpha here is (128*128 + 64*255 + 127)/255 = 128.
					int da = ((sv>>>24)*fa + (dv>>>24)*fb+0x7f)/0xff;
					if(da > 0xff) da = 0xff;
					int dr = (((sv>>>16)&0x000000ff)*fa + ((dv>>>16)&0x000000ff)*fb+0x7f)/0xff;
					if(dr > 0xff) dr = 0xff;
					int dg = (((sv>>>8)&0x000000ff)*fa + ((dv>>>8)&0x000000ff)*fb+0x7f)/0xff;
					if(dg > 0xff) dg = 0xff;
					int db = (((sv>>>0)&0x000000ff)*fa + ((dv>>>0)&0x000000ff)*fb+0x7f)/0xff;
					if(db > 0xff) db = 0xff;
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
