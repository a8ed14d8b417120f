/*
 * Scales each destination pixel inside the clip, channel by channel, by the matching byte of a
 * mask image, with no source pixel involved. compose walks the clip boxes row by row and reads the
 * destination pixel and the mask pixel at the same offset from (dstX, dstY). It writes back the
 * rounded products as a packed value whose top byte is zero.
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

public class ComposeDisjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// getData returns a copy of the whole mask raster; the width is used as the row stride of
		// that int array.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface == null)	
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1(); int dy1 = box.getY1();
			int dx2 = box.getX2(); int dy2 = box.getY2();
			
			for(int y = dy1 ; y < dy2 ; ++y) {
				int dstix = (y * dstStride) + dx1;
				// The mask origin is aligned with (dstX, dstY) on the surface, so a box starting
				// at dx1 reads mask column dx1 - dstX.
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for(int x = dx1 ; x < dx2 ; ++x, ++dstix, ++maskix) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];

					//					FB = Max(1 - (1 - Sa) / Da, 0), with an opaque destination (Da = 1)

					int fbDiv = 255;
					// 255 * (255 - m) / 255 is exactly 255 - m, which never exceeds 255, so the
					// next step always takes its second branch and fbR becomes m; for example m =
					// 64 gives 191, then 64.
					int fbR = (255 * (255 - ((mv >>> 16) & 0xFF)))/255;
					int fbG = (255 * (255 - ((mv >>> 8) & 0xFF)))/255;
					int fbB = (255 * (255 - (mv & 0xFF))/255);

					fbR = (fbR > 255) ? 0 : 0xFF - fbR;
					fbG = (fbG > 255) ? 0 : 0xFF - fbG;
					fbB = (fbB > 255) ? 0 : 0xFF - fbB;
					
//				  Dca' = Dca.FB  
					int dr = ((((dv >>> 16 & 0xff) * fbR)) + 0x7F) / 255;
					int dg = ((((dv >>> 8 & 0xff) * fbG)) + 0x7F) / 255;
					int db = ((((dv & 0xff) * fbB)) + 0x7F) / 255;
					
					dstRawStorage[dstix] = ((dr << 16) |
								  		 (dg << 8) |
								  		  db);
				}
			}
		}	
	}

}
