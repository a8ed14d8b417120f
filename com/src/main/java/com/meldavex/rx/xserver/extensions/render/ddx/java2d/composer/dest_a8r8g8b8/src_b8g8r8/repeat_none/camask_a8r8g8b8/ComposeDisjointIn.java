/*
 * Overwrites destination pixels with the masked source scaled by the disjoint in factor, which
 * rises with destination alpha; the old destination pixel is read only for its alpha. compose maps
 * both pictures to their surface buffers and uses the whole destination drawable when no clip is
 * given. It limits each clip box to the source rectangle moved to the destination origin. The
 * source is read with red lowest and blue at bits 16 to 23, its alpha is unused, and the a8r8g8b8
 * mask gives coverage per channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointIn implements IComposer {

	/**
	 * Per-channel coverage mask with its width as row stride, indexed from the destination origin.
	 */
	private final BufferedImage maskImage;
	
	public ComposeDisjointIn(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		
		final int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
		
		final int dstStride =  surfaceBuffer.getStorageStride() ;
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		
		final int [] srcRawStorage = (int [])srcBuffer.getRawStorage();
		
		final int srcStride =  srcBuffer.getStorageStride() ;
		
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
		// No clip use whole dest buffer
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Clamp a negative source origin to 0, shifting the destination to match
		if (srcX < 0) {
			dstX-= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY-= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture); 		
		
		final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Offset from source to destination coordinates, used both to bound boxes and to index the
		// source.
		final int toDestX = dstX - srcX;
		
		final int toDestY = dstY - srcY;
		

		
		for (Box box:dstClipOnSurface) {
			
			int dx1 = box.getX1();
			
			int dy1 = box.getY1();
			
			int dx2 = box.getX2();
			
			int dy2 = box.getY2();
			
			// Keep only the part of the box the source covers; an empty result runs no pixels.
			if (dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
			if (dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
			if (dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
			if (dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;
			
			

			for (int y = dy1;y < dy2; y++) {
				// Source row and column come from moving the destination back by toDestY/toDestX;
				// the mask counts from dstX/dstY.
				int srcix = ((y-toDestY) * srcStride) + (dx1 - toDestX);
				int dstix = ((y) * dstStride)  + dx1;
				int maskix = ((y-dstY) * maskStride) + (dx1 - dstX);
				for (int x = dx1; x < dx2; x++) {
					int sv = srcRawStorage[srcix];
					int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];

					// Factor per channel is 255 - 255*(255-Da)/M floored at 0, with M the mask
					// alpha or colour byte. Da 0 with M 0xff gives 0, Da 0xff gives 255, and a
					// zero M gives 0.
					int faDiv = mv >>> 24;
					int faA = faDiv == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - (dv >>> 24))) / faDiv;
			        int faDiv1 = (mv >>> 16) & 0xff;
					int faR = faDiv1 == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - (dv >>> 24))) / faDiv1;
			        int faDiv2 = (mv >>> 8) & 0xff;
					int faG = faDiv2 == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - (dv >>> 24))) / faDiv2;
			        int faDiv3 = (mv) & 0xff;
					int faB = faDiv3 == 0 ? Integer.MAX_VALUE : ( 0xff * (0xff - (dv >>> 24))) / faDiv3;

					faA = 	faA > 0xff ? 0x0 : 0xff - faA;
					faR = 	faR > 0xff ? 0x0 : 0xff - faR;
					faG = 	faG > 0xff ? 0x0 : 0xff - faG;
					faB = 	faB > 0xff ? 0x0 : 0xff - faB;
						
					
					int da = 0;
					int dr = 0;
					int dg = 0;
					int db = 0;
					
					// Source alpha counts as 0xff, so the masked source alpha is the mask alpha,
					// and each source channel is scaled by its mask channel. 0x7f rounds to nearest. Dest alpha 0x80,
					// mask 0xffffffff and source red 200 give factor 128, so dr is (200*128 + 127)
					// / 255 = 100.
					da = ((faDiv * faA)+0x7f)/0xff;
					da = (da > 0xff ? 0xff : da);
					
					dr = (((((sv & 0xff) * faDiv1 + 0x7f) / 0xff) * faR)+0x7f)/0xff;
					dr = (dr > 0xff ? 0xff :dr);
					
					// The shift binds tighter than the mask, so this reads bits 8 to 15 like the
					// other channels.
					dg = (((((sv >>> 8 & 0xff) * faDiv2 + 0x7f) / 0xff) * faG)+0x7f)/0xff;
					dg = (dg > 0xff ? 0xff :  dg);
					
					db = ((((((sv >>> 16) & 0xff) * faDiv3 + 0x7f) / 0xff) * faB)+0x7f)/0xff;
					db = (db > 0xff ? 0xff : db);
					
					// Alpha, red, green, blue packed from the high byte down, replacing the
					// destination pixel.
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
					
					
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}

}
