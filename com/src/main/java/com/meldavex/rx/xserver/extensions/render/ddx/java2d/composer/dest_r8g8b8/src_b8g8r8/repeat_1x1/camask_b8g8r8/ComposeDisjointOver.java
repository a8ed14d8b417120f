/*
 * Blends a single repeated source pixel into a 32-bit destination using a per-channel mask, over
 * every pixel of each clip box. For each channel the source is weighted by the mask value m and
 * the destination by 255-m, and the rounded sum divided by 255 replaces the destination pixel.
 * Source and mask keep red in the low byte and blue in bits 16-23, while the destination keeps red
 * in bits 16-23 and blue in the low byte. The mask origin sits at (dstX, dstY), and the result has
 * a zero top byte.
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

/**
 * Puts the repeated source colour, weighted by the mask channel, over the destination. The
 * destination keeps 255 minus the mask channel of its own value.
 */
public class ComposeDisjointOver implements IComposer {

	/**
	 * Per-channel mask; its width serves as its row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage){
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
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] 			dstRawStorage =  (int[])surfaceBuffer.getRawStorage();
		int				dstStride = 		surfaceBuffer.getStorageStride();


		ISurfaceBuffer srcBuffer = 	srcOwner.getBuffer();
		int[] 			srcRawStorage =  (int[])srcBuffer.getRawStorage();
		// Only element 0 is read, so the source acts as one colour repeated everywhere.
		int				srcValue = 		srcRawStorage[0];

		// getData() returns a Raster copy of the whole image on each call; the cast needs an
		// int-packed image.
		int[] 			maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int				maskStride = 		maskImage.getWidth();

		// A null clip means the full drawable extent.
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
				// Mask indices are offset by (dstX, dstY); boxes outside the mask rectangle read
				// wrong rows or fail with an index error.
				maskix = (y-dstY) * maskStride + (dx1-dstX);
				for(x=dx1; x<dx2; ++x, ++dstix, ++maskix){

					int dstValue = dstRawStorage[dstix];
					int maskValue = maskRawStorage[maskix];


					// 255*(255-m)/255 reduces to 255-m, already within 0..255.
					int fbR = (255 * (255-(0xff & maskValue)))/255;
					int fbG = (255 * (255-((maskValue >>> 8) & 0xff)))/255;
					int fbB = (255 * (255-((maskValue >>> 16) & 0xff)))/255;


					if(fbR > 255) fbR = 255;
					if(fbG > 255) fbG = 255;
					if(fbB > 255) fbB = 255;

					// The source term is weighted by the mask, so the two weights add up to 255 and
					// the clamp only guards the sum.
					int dr = (((maskValue & 0xff) * (srcValue & 0xff) + (dstValue >>> 16 & 0xff) * fbR ) + 127)/255;
					if(dr > 255) dr = 255;
					int dg = ((((maskValue >>> 8) & 0xff) * ((srcValue >>> 8) & 0xff)  + (((dstValue >>> 8) & 0xff) * fbG ) + 127)/255);
					if(dg > 255) dg = 255;
					int db = ((((maskValue >>> 16) & 0xff) * ((srcValue >>> 16) & 0xff) + (((dstValue) & 0xff) * fbB ) + 127)/255);
					if(db > 255) db = 255;


					// Red goes to bits 16-23 and blue to the low byte; the top byte is 0.
					dstRawStorage[dstix] = (dr << 16 | dg << 8 | db) ;


				}
			}
		}
	}

}
