package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Scales each covered dst pixel by the src alpha; the src color is never used.
 */
public class ComposeDisjointInReverse implements IComposer
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY)
	{

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		// Get handle to surface image to draw to
		final int[] dstRawStorage;
		final int dstStride;
		{
			// Note: x and y translation not used
			final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
			dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
			dstStride = surfaceBuffer.getStorageStride();
		}

		// Get handle to src image
		final int[] srcRawStorage;
		final int srcStride;
		{
			// Note: x and y translation not used
			final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
			srcRawStorage = (int[]) srcBuffer.getRawStorage();
			srcStride = srcBuffer.getStorageStride();
		}

		// If clip region is null, use the extent of the composite region
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Correct alignment of src and dest regions when src x and y is negative
		if (srcX < 0)
		{
			dstX = dstX - srcX;
			srcX = 0;
		}
		if (srcY < 0)
		{
			dstY = dstY - srcY;
			srcY = 0;
		}

		// Find src limits
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

		// Translation between src and dest
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;

		// Compose
		for (final Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// Bounds checking. This should be redundant safely and prevents crash if present
			// -- snip -----------------------------------------------------------------------
			if (dx1 < srcX + toDestX)
			{
				dx1 = srcX + toDestX;
			}
			if (dy1 < srcY + toDestY)
			{
				dy1 = srcY + toDestY;
			}
			if (dx2 > srcX2 + toDestX)
			{
				dx2 = srcX2 + toDestX;
			}
			if (dy2 > srcY2 + toDestY)
			{
				dy2 = srcY2 + toDestY;
			}
			// -- snip -----------------------------------------------------------------------

			for (int y = dy1; y < dy2; y++)
			{
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;

				for (int x = dx1; x < dx2; x++)
				{
					// Pixel values only:
					final int sv = srcRawStorage[srcix];
					final int dv = dstRawStorage[dstix];

					// Disjoint Destination Alpha = src alpha
					int fb = 255 * (255 - (sv >>> 24)) / 255;
					// 255 * (255 - alpha) / 255 is exactly 255 - alpha, so subtracting again
					// leaves fb equal to alpha.
					fb = (fb > 255) ? 0 : 255 - fb;

					// Final dest red = dst.red*fb, rounded
					int dr = ((((((dv) & 0xFF) * fb) + 127) / 255));
					int dg = ((((((dv >>> 8) & 0xFF) * fb) + 127) / 255));
					int db = ((((((dv >>> 16) & 0xFF) * fb) + 127) / 255));

					dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

					// srcix must advance with dstix even though only the src alpha is read, or
					// later pixels would take the wrong alpha.
					srcix++;
					dstix++;
				}
			}
		}
	}
}
