/*
 * Blends one fixed source pixel into an RGB destination surface through a per-channel mask,
 * updating the destination array in place. compose reads the source value once and walks each clip
 * box row by row. It pairs every destination pixel with the mask pixel at the same offset from
 * (dstX, dstY), weights source and destination per channel, then rounds and repacks the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Adds the single source pixel, weighted by the mask, to the destination scaled by 255 minus the
 * mask channel.
 */
public class ComposeDisjointOver implements IComposer {

	/**
	 * Packed int mask with red, green and blue weights in bits 16-23, 8-15 and 0-7; its buffer is
	 * cast to DataBufferInt and its width is used as the stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Only the first source element is used, for every pixel; its low byte pairs with
		// destination red and bits 16-23 pair with destination blue.
		int sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// A null clip is replaced by a region covering the whole drawable extents.
		if(dstClipOnSurface == null)	
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1(); int dy1 = box.getY1();
			int dx2 = box.getX2(); int dy2 = box.getY2();
			
			for(int y = dy1 ; y < dy2 ; ++y) {
				int dstix = (y * dstStride) + dx1;
				// For example dstY 10, y 12, mask width 40, dx1 5 and dstX 3 start maskix at 2 *
				// 40 + 2 = 82.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					//					FB = Min((1 - Sa) / Da, 1)

					int fbDiv = 255;
					// 255 * (255 - m) / 255 is exactly 255 - m, so the clamp below leaves it
					// unchanged.
					int fbR = (255 * (255 - ((mv >>> 16) & 0xFF)))/255;
					int fbG = (255 * (255 - ((mv >>> 8) & 0xFF)))/255;
					int fbB = (255 * (255 - (mv & 0xFF))/255);

					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;
					
//				  Dca' = Sca + Dca.FB
					int dr = (((((mv >>> 16) & 0xFF) * (sv &0xff)) + (((dv >>> 16) & 0xFF) * fbR)) + 0x7F) / 255;
					// The two weights add up to 255, so the clamp only keeps each channel within
					// its byte.
					if(dr > 0xff) dr = 0xff;
					int dg = (((((mv >>> 8) & 0xFF) * (sv >>> 8 & 0xff)) + (((dv >>> 8) & 0xFF) * fbG)) + 0x7F) / 255;
					if(dg > 0xff) dg = 0xff;
					int db = ((((mv & 0xFF) * (sv >>> 16 & 0xff)) + ((dv & 0xFF) * fbB)) + 0x7F) / 255;
					if(db > 0xff) db = 0xff;
					
					// The packed result carries only RGB; the top byte is written as zero.
					dstRawStorage[dstix] = ((dr << 16) |
								  		 (dg << 8) |
								  		  db);
				}
			}
		}	
	}

}
