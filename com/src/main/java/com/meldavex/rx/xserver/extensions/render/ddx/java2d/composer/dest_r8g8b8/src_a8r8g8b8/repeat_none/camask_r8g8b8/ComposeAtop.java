/*
 * Composites a source picture onto an r8g8b8 destination surface in place, with a separate weight
 * per color channel taken from a mask image. compose reads the raw int storage of the destination,
 * the source and the mask, walks the destination clip box by box, trims each box to the source's
 * placed extent, and blends pixel by pixel, advancing the source, destination and mask indices
 * together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
import java.util.Iterator;

/**
 * Each channel becomes source times mask plus destination times (255 minus source alpha times
 * mask over 255), over 255, capped at 255. The mask keeps red in bits 16 to 23.
 */
public class ComposeAtop implements IComposer {
	/**
	 * Read as packed ints, so it must be backed by a DataBufferInt; its width serves as the row
	 * length, and its origin sits at destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		

		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// Without a clip, the full destination drawable extent is blended.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source start shifts the destination start by the same amount, so the source
		// is never read left of or above its origin.
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;

		Iterator<Box> boxIterator = dstClipOnSurface.iterator();
		while (boxIterator.hasNext()) {
			Box box = boxIterator.next();
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			// The left and top edges clamp to dstX and dstY, the right and bottom to the source's
			// far edge moved into destination space; for example, srcX 0, dstX 10 and a source 50
			// wide turn a box from 0 to 100 into 10 to 60.
			if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
			if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
			if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
			if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
			
			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// Because dx1 and dy1 are at least dstX and dstY after the clamp, the mask row and
				// column start at zero or more.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					int fbR = 255 - (sv >>> 24) * ((mv >>> 16) & 0xFF) / 255;
					int fbG = 255 - (sv >>> 24) * ((mv >>> 8) & 0xFF) / 255;
					int fbB = 255 - (sv >>> 24) * (mv & 0xFF) / 255;
					
					// Alpha 128, source channel 64, mask 255 and destination 200 give fb 127 and
					// (16320+25400+127)/255 = 164.
					int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF)) + (((dv >>> 16) & 0xFF) * fbR)) + 0x7F) / 255;
					// The cap guards a source channel above the source alpha; an opaque source 255
					// over destination 255 with mask 0 gives (0+65025+127)/255 = 255.
					if (dr > 255) dr = 255;
					int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF)) + (((dv >>> 8) & 0xFF) * fbG)) + 0x7F) / 255;
					if (dg > 255) dg = 255;
					int db = (((((sv) & 0xFF) * (mv & 0xFF)) + (((dv) & 0xFF) * fbB)) + 0x7F) / 255;
					if (db > 255) db = 255;
					
					// Only the three color bytes are stored; the top byte becomes zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
