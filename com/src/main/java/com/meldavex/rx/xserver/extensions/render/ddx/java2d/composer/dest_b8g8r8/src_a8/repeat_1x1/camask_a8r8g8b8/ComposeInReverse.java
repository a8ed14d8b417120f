/*
 * Multiplies each destination channel by the product of the source alpha byte and the matching
 * mask channel. A zero in either factor clears the channel, and 255 in both keeps it. The work
 * runs over each box of the clip region, or over the drawable's full extents when no clip is
 * given. Each row is walked with a destination index and a mask index that advance together. Mask
 * pixel (0,0) lines up with destination (dstX, dstY).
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
 * Dest = D IN FA
 *
 * Fa = Sa * M
 */
public class ComposeInReverse implements IComposer{

	private final BufferedImage maskImage;

	public ComposeInReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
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
				// Mask rows start at dstY, so y=dstY reads mask row 0. A box above or left of
				// (dstX, dstY) would index before the start of the mask data.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Shifts bind tighter than &, so this is (mv>>>16)&0xFF. The mask channel
					// times the source alpha is the scale factor.
					int fbR = (sa * (mv >>> 16 & 0xFF) + 127) / 255;
					int fbG = (sa * (mv >>> 8  & 0xFF) + 127) / 255;
					int fbB = (sa * (mv        & 0xFF) + 127) / 255;
					
					// Example: sa=255 and mask red 128 give fbR=(32640+127)/255=128. A destination
					// low byte of 200 then becomes (25600+127)/255=100.
					int dr = (((dv    ) & 0xFF)*(fbR)+127)/255;
					int dg = (((dv>>> 8)& 0xFF)*(fbG)+127)/255;
					int db = (((dv>>>16)& 0xFF)*(fbB)+127)/255;
					// Only the three low bytes are written back, and bits 24-31 of the stored
					// pixel become zero.
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}		
		}

	}

}
