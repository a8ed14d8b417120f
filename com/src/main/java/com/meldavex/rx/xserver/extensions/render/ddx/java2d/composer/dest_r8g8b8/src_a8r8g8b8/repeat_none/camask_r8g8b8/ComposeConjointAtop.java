/*
 * Composites a source picture onto an r8g8b8 destination surface in place, deriving per color
 * channel a source factor and a destination factor from a mask image and the source alpha. compose
 * gathers the raw int storage of destination, source and mask, defaults the clip to the
 * destination extents, trims each clip box to the placed source and blends each pixel once, with
 * the source, destination and mask indices moving together along a row.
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
 * Each channel becomes source times fa plus destination times fb, over 255, capped at 255. The
 * mask supplies both factors, fb together with the source alpha, and keeps red in bits 16 to 23.
 */
public class ComposeConjointAtop implements IComposer {
	/**
	 * Must be backed by a DataBufferInt; its width is used as the row length, and its origin lines
	 * up with destination (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtop(BufferedImage maskImage) {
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

		// No clip means the full destination drawable extent.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source start is turned into a later destination start, so srcX -3 with dstX
		// 10 becomes srcX 0 with dstX 13.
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

			// These clamps keep each box within the source as placed on the destination and keep
			// the mask row and column at zero or more.
			if (dx1 < (srcX+toDestX)) dx1 = (srcX+toDestX);
			if (dy1 < (srcY+toDestY)) dy1 = (srcY+toDestY);
			if (dx2 > (srcX2+toDestX)) dx2 = (srcX2+toDestX);
			if (dy2 > (srcY2+toDestY)) dy2 = (srcY2+toDestY);
			
			for (int y = dy1; y < dy2; y++) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix];
					
					int faR = ((mv >>> 16) & 0xFF);
					int faG = ((mv >>> 8) & 0xFF);
					int faB = ((mv) & 0xFF);
					
					// For a mask byte from 1 to 255, 65025/m is at least 255, and 0 takes the
					// MAX_VALUE branch, so the cap below sets fa to 255 in every case and the
					// weighting then leaves fa equal to the mask byte; mask 128 gives 508, capped
					// to 255, then 255*128/255 = 128.
					if (faR == 0) {
						faR = Integer.MAX_VALUE;
					} else {
						faR = 65025 / faR;
					}
					if (faG == 0) {
						faG = Integer.MAX_VALUE;
					} else {
						faG = 65025 / faG;
					}
					if (faB == 0) {
						faB = Integer.MAX_VALUE;
					} else {
						faB = 65025 / faB;
					}
					
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * ((mv >>> 16) & 0xFF) / 255;
					faG = faG * ((mv >>> 8) & 0xFF) / 255;
					faB = faB * ((mv) & 0xFF) / 255;
					
					int fbDiv = 255;
					
					// 255*(a*m/255)/255 is exactly a*m/255, with a the source alpha, so fb is 255
					// minus that; for example, an opaque source with mask 128 gives 127.
					int fbR = (255 * ((sv >>> 24) * ((mv >>> 16) & 0xFF) / 255)) / 255;
					int fbG = (255 * ((sv >>> 24) * ((mv >>> 8) & 0xFF) / 255)) / 255;
					int fbB = (255 * ((sv >>> 24) * ((mv) & 0xFF) / 255)) / 255;
					
					// Since a*m/255 stays within 0 to 255, fb also lands in 0 to 255; a fully
					// transparent source leaves fb at 255, so the destination term keeps full
					// weight.
					fbR = (fbR > 255 ? 0 : (255 - fbR));
					fbG = (fbG > 255 ? 0 : (255 - fbG));
					fbB = (fbB > 255 ? 0 : (255 - fbB));
					
					// An opaque source 100, destination 200 and mask 128 give (12800+25400+127)/255
					// = 150. The cap applies only where a source channel exceeds the source alpha.
					int dr = (((((sv >>> 16) & 0xFF) * faR) + (((dv >>> 16) & 0xFF) * fbR)) + 0x7F) / 255;
					if (dr > 255) dr = 255;
					int dg = (((((sv >>> 8) & 0xFF) * faG) + (((dv >>> 8) & 0xFF) * fbG)) + 0x7F) / 255;
					if (dg > 255) dg = 255;
					int db = (((((sv) & 0xFF) * faB) + (((dv) & 0xFF) * fbB)) + 0x7F) / 255;
					if (db > 255) db = 255;
					
					// Only the color bytes are kept; the top byte is zero.
					dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
