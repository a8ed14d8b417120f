/*
 * Blends a one-pixel source colour and a per-channel mask into a 32-bit destination surface,
 * visiting every pixel of each box in the clip region. Mask and source keep red in the low byte
 * and blue in bits 16-23, while the destination keeps red in bits 16-23 and blue in the low byte,
 * so each channel is read from swapped positions. The source weight works out to 0 for every mask
 * value, so each written channel is the destination channel scaled by the matching mask channel,
 * rounded. The mask is addressed relative to dstX and dstY, and results are written back in place
 * with a zero top byte.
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

public class ComposeDisjointAtopReverse implements IComposer {

	/**
	 * Per-channel mask, reused on every compose call; its width serves as the row stride of its
	 * pixel array.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage){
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
		// Only element 0 is read, so the source acts as one colour repeated under every
		// destination pixel.
		int				srcValue = 		srcRawStorage[0];

		// The cast needs an int-packed image; any other buffer type throws ClassCastException.
		int[] 			maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int				maskStride = 		maskImage.getWidth();

		// With no clip, the whole drawable extent is composed.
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
				// Mask pixel (0,0) lines up with destination (dstX, dstY); a clip box outside the
				// mask rectangle reads wrong rows or runs past the array.
				maskix = (y-dstY) * maskStride + (dx1-dstX);
				for(x=dx1; x<dx2; ++x, ++dstix, ++maskix){

					int dstValue = dstRawStorage[dstix];
					int maskValue = maskRawStorage[maskix];


					int faDivR = maskValue & 0xff;
					int faDivG = (maskValue >>> 8) & 0xff;
					int faDivB = (maskValue >>> 16) & 0xff;


					//a zero divider saturates the fraction

					int faR = ( faDivR == 0 ? Integer.MAX_VALUE : 0  / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0  / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0  / faDivB);

					if(faR > 255) faR = 255;
					if(faG > 255) faG = 255;
					if(faB > 255) faB = 255;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;


					// fb first becomes 255 minus the mask channel, and the next step flips it
					// back, so fb ends equal to the mask channel; e.g. m=128 gives 127, then
					// 255-127 = 128.
					int fbR = (255 * (255-(0xff & maskValue)))/255;
					int fbG = (255 * (255-((maskValue >>> 8) & 0xff)))/255;
					int fbB = (255 * (255-((maskValue >>> 16) & 0xff)))/255;


					fbR = fbR > 255 ? 0 : 255-fbR;
					fbG = fbG > 255 ? 0 : 255-fbG;
					fbB = fbB > 255 ? 0 : 255-fbB;



					// Adding 127 rounds the divide by 255. A zero mask channel yields 0, since the
					// source is weighted by the mask; any other value yields dst*m/255.
					int dr = (((srcValue & 0xff) * faR) + ((dstValue >>> 16 & 0xff) * fbR ) + 127)/255;
					// Each weight is at most 255, so the sum tops out at 255*255+127 and this
					// clamp leaves the result unchanged; e.g. dst red 200, m=128: (25600+127)/255
					// = 100.
					if(dr > 255) dr = 255;
					int dg = ((((srcValue >>> 8) & 0xff) * faG) + ((((dstValue >>> 8)) & 0xff) * fbG ) + 127)/255;
					if(dg > 255) dg = 255;
					int db = ((((srcValue >>> 16) & 0xff)*faB) + ((dstValue & 0xff) * fbB ) + 127)/255;
					if(db > 255) db = 255;


					// Red goes to bits 16-23 and blue to the low byte, matching the destination
					// layout; the top byte is left 0.
					dstRawStorage[dstix] = (dr << 16 | dg << 8 | db) ;


				}
			}
		}
	}

}
