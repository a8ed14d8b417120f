/*
 * Saturate-composites an A8 source through a per-channel mask onto an A8R8G8B8 surface, changing
 * only destination alpha. Compose defaults the clip to the destination's extents, shifts negative
 * source offsets onto the destination and trims each clip box to the translated source area. It
 * then walks each box row by row, keeping source, destination and mask indices in step. The new
 * alpha adds source alpha capped by the room left in destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX,
			final int dstY) {
		// Double Check that Src is A8 Surface buffer
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The casts require int storage for the destination and byte storage for the source, or a
		// ClassCastException is thrown.
		int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte srcRawStorage[] = (byte[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();

		// Create Mask
		int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask width is used as its row stride.
		int maskStride = maskImage.getWidth();

		// ClipBoxes
		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

		// Offsets within "offscreen drawable surface"
		int renderX = srcX;
		int renderY = srcY;
		int renderDestX = dstX;
		int renderDestY = dstY;

		// Equalize offsets to "start of clip box"
		if (renderX < 0) {
			// Negative source offsets push the destination start right or down instead. For
			// example, srcX -3 with dstX 10 gives renderDestX 13 and renderX 0.
			renderDestX -= renderX;
			renderX = 0;
		}

		if (renderY < 0) {
			renderDestY -= renderY;
			renderY = 0;
		}

		// Determine Max Width / Height of current Composition
		Point p = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// The source's right and bottom edges, in source coordinates including the surface
		// translation.
		int maxWidth = srcPicture.getDrawable().getWidth() + p.x;
		int maxHeight = srcPicture.getDrawable().getHeight() + p.y;

		// Compute X / Y differentials
		int dxC = renderDestX - renderX;
		// Destination x equals source x plus dxC, so renderX + dxC is renderDestX.
		int dyC = renderDestY - renderY;

		for (Box wb : dstClipOnSurface) {
			int endX = wb.getX1();
			int endY = wb.getY1();

			int startX = wb.getX2();
			int startY = wb.getY2();

			// Trim the border...
			if (endX < renderX + dxC)
				endX = renderX + dxC;
			if (endY < renderY + dyC)
				endY = renderY + dyC;
			// The left and top are raised to the render start, and the right and bottom lowered to
			// the source edge. A box outside the source ends with start below end, so its loops
			// run zero times.
			if (startX > maxWidth + dxC)
				startX = maxWidth + dxC;
			if (startY > maxHeight + dyC)
				startY = maxHeight + dyC;

			for (int yp = endY; yp < startY; yp++) {
				int spos = (yp - dyC) * srcStride + (endX - dxC);
				int dpos = yp * dstStride + endX;
				// The mask is indexed from renderDestX and renderDestY, so its origin sits at the
				// render start.
				int mpos = (yp - renderDestY) * maskStride + (endX - renderDestX);

				for (int xp = endX; xp < startX; xp++) {
					byte sp = srcRawStorage[spos];
					int dp = dstRawStorage[dpos];
					int mp = maskRawStorage[mpos];

					// The & 0xFF turns the signed byte into 0..255.
					int fADiv = (0xFF & sp);
					int fRDiv = ((mp >>> 16) & 0xFF);
					int fGDiv = ((mp >>> 8) & 0xFF);
					int fBDiv = (mp & 0xFF);

					// fA is the room left in alpha, 255 minus destination alpha, divided by
					// the source alpha.
					int fA = (fADiv == 0) ? Integer.MAX_VALUE : (0xFF - (dp >>> 24)) * 0xFF / fADiv;
					int fR = (fRDiv == 0) ? Integer.MAX_VALUE : ((0xFF - (dp >>> 24)) * 0xFF) / fRDiv;
					int fG = (fGDiv == 0) ? Integer.MAX_VALUE : ((0xFF - (dp >>> 24)) * 0xFF) / fGDiv;
					int fB = (fBDiv == 0) ? Integer.MAX_VALUE : ((0xFF - (dp >>> 24)) * 0xFF) / fBDiv;

					// Trim these...
					if (fA > 255)
						fA = 255;
					if (fR > 255)
						fR = 255;
					if (fG > 255)
						fG = 255;
					if (fB > 255)
						fB = 255;

					// The source alpha fills at most the remaining room. For example, source 200
					// with destination 100 gives fA 197 and (39400 + 25500 + 127) / 255 = 255. The
					// clamp keeps the result within 8 bits.
					int qA = (((0xFF & sp) * fA) + (255 * (dp >>> 24)) + 0x7F) / 255;
					if (qA > 255)
						qA = 255;
					// The colours are copied unchanged. Only alpha is rewritten.
					int qR = (dp >>> 16) & 0xFF;
					int qG = (dp >>> 8) & 0xFF;
					int qB = dp & 0xFF;

					dstRawStorage[dpos] = (qA << 24) | (qR << 16) | (qG << 8) | qB;

					// All three indices move one pixel per step along the row.
					spos++;
					dpos++;
					mpos++;
				}
			}
		}
	}
}
