/*
 * Attenuates each destination channel by 255 minus the source alpha byte times the matching mask
 * channel, rounding each product to nearest. The only source data used is the first byte of the
 * source storage, applied to every pixel. Boxes of the clip region are walked row by row, or the
 * drawable's full extents if no clip is given. The mask is indexed relative to (dstX, dstY), and
 * results are written back into the destination array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Dest = (1 - Ad) * S + (1 - As) * D
 *
 * Fa = 1 - Da * M
 * Fb = 1 - Sa * M
 */
public class ComposeXor implements IComposer{

	/**
	 * Needs an int-backed raster for the DataBufferInt cast; its width serves as the row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		// One int per destination pixel; the low three bytes carry the channels.
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y=dy1; y<dy2; y++){
				int dstix = y*dstStride+dx1;
				// Shifts into mask space so that destination (dstX, dstY) reads mask pixel (0,0).
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// The factor is 255 minus the mask channel times the source alpha. Mask red is
					// in bits 16-23.
					int fbR = 255 - ((sa * ((mv>>>16)&0xFF) + 127) / 255);
					int fbG = 255 - ((sa * ((mv>>> 8)&0xFF) + 127) / 255);
					int fbB = 255 - ((sa * ((mv    )&0xFF) + 127) / 255);
					
					// Example: sa=255 and mask 64 give (16320+127)/255=64, so fb=191. A
					// destination byte of 100 then becomes (19100+127)/255=75.
					int dr = (((dv)&0xFF)*(fbR)+127)/255;
					int dg = (((dv>>>8)&0xFF)*(fbG)+127)/255;
					int db = (((dv>>>16)&0xFF)*(fbB)+127)/255;
					// The packed value leaves the top byte zero.
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}
		}

	}

}
