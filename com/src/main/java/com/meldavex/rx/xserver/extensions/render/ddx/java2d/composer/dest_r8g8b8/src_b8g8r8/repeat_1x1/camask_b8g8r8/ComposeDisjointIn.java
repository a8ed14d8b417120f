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
 * Writes the repeated source colour scaled by the mask channel. The destination is never
 * read.
 */
public class ComposeDisjointIn implements IComposer {

	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage){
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
		// Only pixel 0 is read, so srcX and srcY have no effect.
		int				srcValue = 		srcRawStorage[0];

		int[] 			maskRawStorage =  ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int				maskStride = 		maskImage.getWidth();

		// A null clip means the whole drawable.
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
				maskix = (y-dstY) * maskStride + (dx1-dstX);
				for(x=dx1; x<dx2; ++x, ++dstix, ++maskix){

					int maskValue = maskRawStorage[maskix];


					int faDivR = maskValue & 0xff;
					int faDivG = (maskValue >>> 8) & 0xff;
					int faDivB = (maskValue >>> 16) & 0xff;


					//a zero divider saturates the fraction

					int faR = ( faDivR == 0 ? Integer.MAX_VALUE : 0  / faDivR);
					int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0  / faDivG);
					int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0  / faDivB);


					// A zero mask channel leaves fa at 0 and any other value gives 255; fa is then
					// weighted by the mask, so each channel ends up as the source channel scaled by
					// the mask.
					faR = faR > 255 ? 0 : 255-faR;
					faG = faG > 255 ? 0 : 255-faG;
					faB = faB > 255 ? 0 : 255-faB;
					// The source term is then weighted by the mask channel.
					faR = faR * faDivR / 255;
					faG = faG * faDivG / 255;
					faB = faB * faDivB / 255;



					// Source red comes from the low byte and goes to bits 16-23 of the
					// destination. Blue moves the other way.
					int dr = (((srcValue & 0xff) * faR) + 127)/255;
					int dg = ((((srcValue >>> 8) & 0xff) * faG) + 127)/255;
					int db = ((((srcValue >>> 16) & 0xff)*faB) + 127)/255;


					// The top byte is always written as zero.
					dstRawStorage[dstix] = (dr << 16 | dg << 8 | db) ;


				}
			}
		}
	}

}
