/*
 * Composites a source picture through a per-channel mask onto an a8r8g8b8 surface, writing
 * straight into the raw int arrays of both drawables' buffers. compose trims each destination clip
 * box to the source area mapped into destination space. It then walks that box row by row with
 * running source, destination and mask indices. Each written pixel keeps the destination alpha and
 * takes the source colour scaled per channel by destination alpha over the matching mask byte,
 * capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointIn implements IComposer {
	/**
	 * Mask read at offsets measured from the destination origin; its width serves as the row
	 * stride, and its raster is fetched again on each compose call.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
		this.maskImage = maskImage;
		
	}
	
	/**
	 * Compose image 
	 * Dest = (Mask IN (Dest with alpha))
	 * 
	 * In essence,  works out "in" rule on mask, and dest with alpha, then applies result to source and writes it to dest
	 * 
	 */
	@Override
	public void compose(Picture srcPicture,
								 Picture dstPicture,
								 Region dstClipOnSurface,
								 int srcX,
								 int srcY,
								 int dstX,
								 int dstY) {

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		int srcStride = srcBuffer.getStorageStride();
		
		// The cast needs the mask to be backed by a DataBufferInt, one packed int per pixel.
		int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		int maxX, maxY;
		int toDestX;
		int toDestY;
		
		// With no clip, the whole extents of the destination drawable are composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// Don't start doing OOB..
		if (srcX < 0) {
			// Moving dstX by the same amount keeps both pictures aligned: srcX = -3 with dstX = 10
			// starts at source column 0 and destination column 13.
			dstX -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;			
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		maxX = srcPicture.getDrawable().getWidth() + translation.x;

		maxY = srcPicture.getDrawable().getHeight() + translation.y;

		// Adding toDestX to a source column gives its destination column; since srcX + toDestX
		// equals dstX, each box below starts no earlier than dstX, dstY and ends at the source
		// edge mapped across.
		toDestX = dstX - srcX;
		toDestY = dstY - srcY;
		
		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();

			if (x1 < srcX + toDestX) {
				x1 = srcX + toDestX;
			}

			if (y1 < srcY + toDestY) {
				y1 = srcY + toDestY;
			}

			if (x2 > maxX + toDestX) {
				x2 = maxX + toDestX;
			}

			if (y2 > maxY + toDestY) {
				y2 = maxY + toDestY;
			}

			for (int y = y1; y < y2; y++) {
				int srcix = (y - toDestY) * srcStride + (x1 - toDestX);
				int dstix = y * dstStride + x1;
				// The mask is indexed from dstX, dstY, not from the source origin, and all three
				// indices advance by one per pixel.
				int maskix = (y - dstY) * maskStride + (x1 - dstX);
				int sv;
				int mv;
				int dv;
				
				for (int x = x1; x < x2; x++) {
					sv = srcRawStorage[srcix];
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];		
					
					int faDivA = 0x00ff;
					int faDivR = mv & 0x000000ff;
					int faDivG = (mv >>> 8) & 0x000000ff;
					int faDivB = (mv >>> 16) & 0x000000ff;
					
					// faA equals destination alpha because faDivA is 255. A zero mask byte takes
					// the sentinel branch instead of dividing by zero and becomes 255 once capped;
					// with destination alpha 128, mask byte 64 gives 510, capped to 255, and mask
					// byte 255 gives 128.
					int faA = 0x00ff * (dv >>> 24) / faDivA;
					int faR = (faDivR == 0x00) ? 0x7fffffff : 0x00ff * (dv >>> 24)  / faDivR; 
					int faG = (faDivG == 0x00) ? 0x7fffffff : 0x00ff * (dv >>> 24) / faDivG;
					int faB = (faDivB == 0x00) ? 0x7fffffff : 0x00ff * (dv >>> 24) / faDivB;
										
					if (faA > 255) {
						faA = 255;
					}
					
					if (faR > 255) {
						faR = 255;
					}
					
					if (faG > 255) {
						faG = 255;
					}				

					if (faB > 255) {
						faB = 255;
					}
					
					int da = faA;
					// The source low byte goes to destination red and bits 16 to 23 go to blue;
					// adding 127 before dividing by 255 rounds, so source 200 with factor 128
					// gives 25727 / 255 = 100.
					int dr = ((sv & 0x000000ff) * faR + 127) / 255;
					int dg = (((sv >>> 8) & 0x000000ff) * faG + 127) / 255;
					int db = (((sv >>> 16) & 0x000000ff) * faB + 127) / 255;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					++srcix;
					++dstix;
					++maskix;
				}
				
			}
		}
	}


}
