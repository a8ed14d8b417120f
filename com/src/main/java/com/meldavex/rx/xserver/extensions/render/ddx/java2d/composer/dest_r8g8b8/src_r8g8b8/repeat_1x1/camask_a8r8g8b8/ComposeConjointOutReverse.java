/*
 * Scales each destination pixel in the clip, per channel, by 0xFF minus the matching mask
 * component. The source picture's pixels are not read. compose walks the clip boxes row by row,
 * with a destination index and a mask index that advance together, the mask addressed from dstX
 * and dstY. Results are written back in place as 0x00RRGGBB.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOutReverse implements IComposer {
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask raster must be int-backed, or this cast throws.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		// With no clip, the drawable's whole extents are processed.
		if( dstClipOnSurface == null ) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
		}

		for( Box box : dstClipOnSurface ) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();

			for( int y = dy1; y<dy2; y++ ) {
				int dstix = y*dstStride + dx1;
				// The mask index counts from the destination origin dstX, dstY, so the mask must
				// span every clipped pixel.
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for( int x = dx1; x<dx2; x++,dstix++,maskix++ ) {
					int dstValue = dstRawStorage[dstix];
					
					int maskValue = maskRawStorage[maskix];
					int fbDiv = 0xFF;
					// Multiplying by 0xFF and dividing by fbDiv leaves the component unchanged, so
					// fb never exceeds 0xFF and the else branch gives 0xFF - m. For example, mask
					// 64 gives 191.
					int fbR = (0xFF*((maskValue >>> 16) & 0xFF)) / fbDiv;
					int fbG = (0xFF*((maskValue >>> 8) & 0xFF)) / fbDiv;
					int fbB = (0xFF*(maskValue & 0xFF)) / fbDiv;
					
					if( fbR > 0xFF ) fbR = 0x00;
					else fbR = 0xFF - fbR;

					if( fbG > 0xFF ) fbG = 0x00;
					else fbG = 0xFF - fbG;

					if( fbB > 0xFF ) fbB = 0x00;
					else fbB = 0xFF - fbB;
					
					// This is a rounded scale: destination 200 with fb 191 gives (38200+127)/255 =
					// 150.
					int dr = (((dstValue>>>16)&0xFF)*fbR + 0x7F)/0xFF;
					int dg = (((dstValue>>>8)&0xFF)*fbG + 0x7F)/0xFF;
					int db = ((dstValue&0xFF)*fbB + 0x7F)/0xFF;

					dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
				}
			}
		}
	}
	
}
