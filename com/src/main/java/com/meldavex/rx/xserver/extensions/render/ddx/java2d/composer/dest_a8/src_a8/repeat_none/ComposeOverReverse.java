/*
 * Puts the 8-bit destination alpha over the source alpha: each result is the destination value
 * plus the source weighted by how transparent the destination is, stored back into the destination
 * bytes. Each clip box is taken from the region argument or from the destination drawable's
 * extents. It is limited to the source area after the source-to-destination shift, then filled
 * pixel by pixel along rows spaced by each buffer's stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeOverReverse implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		if ( dstClipOnSurface == null )
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Negative source coordinates are folded into the destination position; for example, srcY
		// -2 with dstY 5 becomes srcY 0 and dstY 7.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		for (Box box : dstClipOnSurface) {

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			if (dx1 < srcX + toDestX)
				dx1 = srcX + toDestX;

			if (dy1 < srcY + toDestY)
				dy1 = srcY + toDestY;

			if (dx2 > srcX2 + toDestX)
				dx2 = srcX2 + toDestX;

			if (dy2 > srcY2 + toDestY)
				dy2 = srcY2 + toDestY;

			for (int y = dy1; y < dy2; y++) {
				// The source row start subtracts the offset from the destination row and column,
				// so a destination pixel maps to the same relative source pixel even when the two
				// strides differ.
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {

					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];


					// dest_a = quo(src_a*(255 - dest_a) + dest_a*255, 255)


					int fa = 255 - (dv & 0xff);
					// Source 200 under destination 100 gives fa 155 and (31000 + 25500 + 127) /
					// 255, storing 222; a destination of 255 stays 255.
					int da = ( ( (sv & 0xff) * (fa) ) +  ( 255 * (dv & 0xff)) + 127) / 255;

					if ( da > 255 ) da = 255;

					dstRawStorage[ dstix ] = (byte) da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
