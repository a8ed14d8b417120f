/*
 * Blends an 8-bit source alpha over an 8-bit destination alpha: each pixel becomes the source plus
 * the destination weighted by what the source leaves uncovered. Clip boxes come from the given
 * region, or else from the destination drawable's extents. They are shrunk to where the translated
 * source lies and then traversed row by row, with indices built from each buffer's stride,
 * updating the destination array directly.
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

public class ComposeOver implements IComposer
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

		// toDestX and toDestY map source coordinates to destination ones; they are computed after
		// the negative-origin shift, and that shift leaves them unchanged because it moves both
		// origins equally.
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
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				for (int x = dx1; x < dx2; x++) {

					// Source and destination bytes are widened with & 0xff so alphas above 127 are
					// not read as negatives.
					byte sv = srcRawStorage[srcix];
					byte dv = dstRawStorage[dstix];


					// dest_a = quo(src_a*255 + dest_a*(255 - src_a),255)


					int fb = 255 - (sv & 0xff);

					// With source 100 and destination 200, fb is 155 and (25500 + 31000 + 127) /
					// 255 gives 222; a source of 255 always yields 255.
					int da = ( ( 255 * (sv & 0xff)) +  ( (dv & 0xff) * fb) + 127) / 255;

					if ( da > 255 ) da = 255;

					dstRawStorage[ dstix ] = (byte) da;

					srcix++;
					dstix++;
				}
			}
		}
	}
}
