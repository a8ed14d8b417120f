package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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

/**
 * Composites a per-channel r8g8b8 mask, weighted by the source bit, into a b8g8r8 int surface. Only
 * the destination term is written; the source picture supplies the source bits and the clip bounds.
 */
public class ComposeConjointXor implements IComposer {
	
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		// Source rows are addressed in bits: the stride in ints times 32.
		int srcStride = srcBuffer.getStorageStride()<<5;
		
		// The mask is only read here. Its width is used as the row stride, so its rows must be
		// packed with no padding.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		int maskStride = maskImage.getWidth();
		
		// If the ClipSurface is null, then drawing will be done to the entire surface
		// So we'll create a region that contains the bounds for the entire surface's rectangle
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Adjust the x,y for source to avoid crazy tests in the loop below
		if (srcX < 0) {
			// Moving dst by the same amount keeps the source-to-destination mapping: srcX -3 with
			// dstX 10 becomes srcX 0, dstX 13.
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
		
		// Now iterate the region rectangles
		for (Box box: dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Clip each box to the source extent mapped into destination space, where srcX +
			// toDestX equals dstX. A box left with dx1 >= dx2 or dy1 >= dy2 writes nothing.
			if (dx1 < (srcX + toDestX)) { 
				dx1 = (srcX + toDestX);
			}
	
			if (dy1 < (srcY + toDestY)) { 
				dy1 = (srcY + toDestY);
			}

			if (dx2 > (srcX2 + toDestX)) { 
				dx2 = (srcX2 + toDestX);
			}

			if (dy2 > (srcY2 + toDestY)) { 
				dy2 = (srcY2 + toDestY);
			}
			for (int y = dy1; y < dy2; y++) {
				int dstix = y * dstStride + dx1;
				// Mask pixel (0,0) lines up with the adjusted dstX, dstY.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					int srcix = (y-toDestY)*srcStride + (x-toDestX);
					int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

					
					// This is a big unroll of the porter-duff xor calculation
					// Fa, Fb are the per-channel alpha factors computed
					// below.
					// mv is the mask image data
					// dv is the current destination picture pixel data
					// nd contains the new destination data
					int faDivR = ((mv >>> 16) & 0xFF);
					int faDivG = ((mv >>> 8) & 0xFF);
					int faDivB = ((mv >>> 0) & 0xFF);
					
					int faR = ((faDivR == 0) ? 0x7fffffff : (0xFF*0xFF)/faDivR);
					int faG = ((faDivG == 0) ? 0x7fffffff : (0xFF*0xFF)/faDivG);
					int faB = ((faDivB == 0) ? 0x7fffffff : (0xFF*0xFF)/faDivB);
					
					faR = faR > 0xFF ? 0 : 0xFF - faR;
					faG = faG > 0xFF ? 0 : 0xFF - faG;
					faB = faB > 0xFF ? 0 : 0xFF - faB;
					
					int fbDiv = 0xFF;
					int fbR = 0xFF * sv * ((mv >>> 16) & 0xFF)/fbDiv;
					int fbG = 0xFF * sv * ((mv >>> 8) & 0xFF)/fbDiv;
					int fbB = 0xFF * sv * ((mv >>> 0) & 0xFF)/fbDiv;

					// fb never exceeds 0xFF, so each factor becomes 0xFF minus the source bit times
					// the mask channel. Adding 0x7F below rounds to nearest: channel 200 with mask
					// 51 under a set source bit gives fb 204 and (200*204+127)/255 = 160. Mask 0 or
					// a clear bit keeps the channel and mask 0xFF under a set bit clears it.
					fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
					fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
					fbB = fbB > 0xFF ? 0 : 0xFF - fbB;
					
					//  I need to muldiv so that I'll use a 16 bit intermediate
					int dr = ((dv &0x000000FF)*fbR + 0x7F)/0xFF;
					int dg = (((dv >>> 8) & 0x000000FF)*fbG + 0x7F)/0xFF;
					int db = (((dv >>> 16) & 0x000000FF)*fbB + 0x7F)/0xFF;
					
					// Bits 24-31 of nd stay zero, so the top byte of the destination word is
					// cleared.
					int nd = (db << 16)
							| (dg << 8)
							| dr;
					
					dstRawStorage[dstix] = nd;
				}
			}
		}
	}
}
