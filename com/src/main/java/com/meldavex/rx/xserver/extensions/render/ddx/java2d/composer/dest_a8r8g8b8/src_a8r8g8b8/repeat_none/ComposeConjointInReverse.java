/*
 * Composites in place between two 32-bit pictures, keeping only the destination pixel scaled by fb
 * = min(255, 255*As/Ad); the source supplies just its alpha. Clip boxes are trimmed to the area
 * the source covers once moved to the destination origin. They are walked row by row, with alpha
 * in the top byte, followed by red, green and blue.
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

public class ComposeConjointInReverse implements IComposer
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
		if(dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// Source columns before zero are skipped by shifting the destination origin right by the
		// same count.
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
			// Limit the box to the source extent in destination coordinates; the right and bottom
			// edges include the translation reported for the source picture.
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
				// srcix still advances with every pixel, because the source alpha is read at the
				// matching position.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				for(int x = dx1; x < dx2; x++)
				{
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					int fbDiv = dv>>>24;
					// Ad 0 counts as unbounded and gives fb 255. For As 64 and Ad 128, fb is
					// 16320/128 = 127.
					int fb = ((fbDiv == 0) ? Integer.MAX_VALUE : 255 * (sv>>>24)/fbDiv);
					if(fb > 0xff)
						fb = 0xff;
					// Each destination channel is scaled with rounding, and no result exceeds 255
					// after the division. Alpha here is (128*127 + 127)/255 = 64.
					int da = ((dv>>>24)*fb+0x7f)/0xff;
					int dr = (((dv>>>16)&0x000000ff)*fb +0x7f)/0xff;
					int dg = (((dv>>>8)&0x000000ff)*fb +0x7f)/0xff;
					int db = (((dv>>>0)&0x000000ff)*fb +0x7f)/0xff;
					dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);
					srcix++;
					dstix++;
				}
			}
		}
	}
}
