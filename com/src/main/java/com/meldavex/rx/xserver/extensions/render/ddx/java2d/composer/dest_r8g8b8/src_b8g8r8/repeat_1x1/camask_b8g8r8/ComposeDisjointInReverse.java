/*
 * Scales each destination channel by the matching mask channel over every pixel of each clip box,
 * writing the result in place. Neither the source picture nor its pixel is read. The mask keeps
 * red in the low byte and blue in bits 16-23, while the destination keeps red in bits 16-23 and
 * blue in the low byte. The mask is aligned so its origin falls on (dstX, dstY), and its width is
 * its row stride.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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


	/**
	 * Per-channel mask read on each compose call; the image must be int-packed for the
	 * DataBufferInt cast.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(
		Picture srcPicture,
		Picture dstPicture,
		Region dstClipOnSurface,
		int srcX,
		int srcY,
		int dstX,
		int dstY)
	{

		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] 			dstRawStorage =  (int[])surfaceBuffer.getRawStorage();
		int				dstStride = 		surfaceBuffer.getStorageStride();



		int[] 			maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int				maskStride = 		maskImage.getWidth();

		// A null clip falls back to the full drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		int x;
		int y;
		int dx1,dx2,dy1,dy2;
		int dstix;
		int maskix;

		for(Box box : dstClipOnSurface){
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			for(y= dy1; y<dy2; ++y){
				dstix = y * dstStride + dx1;
				// Mask row and column are offsets from (dstX, dstY), so clip boxes must stay
				// inside the mask rectangle.
				maskix = (y-dstY) * maskStride + (dx1-dstX);
				for(x=dx1; x<dx2; ++x, ++dstix, ++maskix){

					int dstValue = dstRawStorage[dstix];
					int maskValue = maskRawStorage[maskix];


					// 255*(255-m)/255 is exactly 255-m, and the next step turns it back into m,
					// since 255-m never exceeds 255.
					int fbR = (255 * (255-(0xff & maskValue)))/255;
					int fbG = (255 * (255-((maskValue >>> 8) & 0xff)))/255;
					int fbB = (255 * (255-((maskValue >>> 16) & 0xff)))/255;


					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;


					// Example: dst red 200 with mask 128 gives (25600+127)/255 = 100; mask 0 gives
					// 0 and mask 255 keeps 200.
					int dr = ((  ((dstValue >>> 16 & 0xff)) * fbR ) + 127)/255;
					int dg = ((  ((dstValue >>> 8 & 0xff)) * fbG ) + 127)/255;
					int db = ((  ((dstValue &0xff)) * fbB ) + 127)/255;


					// The written pixel has 0 in its top byte.
					dstRawStorage[dstix] = (dr << 16 | dg << 8 | db) ;


				}
			}
		}
	}

}
