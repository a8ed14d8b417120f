/*
 * Blends one source pixel into a packed-int destination under a per-channel mask, in place.
 * compose reads the first source pixel once, then walks each box of the clip region, or the whole
 * drawable when the clip is null, keeping destination and mask indices in step. Each channel adds
 * a mask-weighted source term to the destination, rounds and clamps to 255, then repacks with red
 * in the low byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {

	/**
	 * Mask pixels hold red in bits 16-23 and blue in the low byte, opposite to the destination
	 * layout.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		int[] srcRawStorage=(int[]) srcBuffer.getRawStorage();
		int sv=srcRawStorage[0];
		int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride=maskImage.getWidth();
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(Box box: dstClipOnSurface){
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();
			for(int y=dy1;y<dy2;y++){
				// Mask element 0 lines up with destination pixel (dstX, dstY); box x2 and y2 are
				// exclusive.
				for(int x=dx1, dstix=y*dstStride+x, maskix=(y-dstY)*maskStride+(x-dstX);x<dx2;x++, dstix++, maskix++){
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					int faDivR=(mv>>>16)&0xff;
					int faDivG=(mv>>>8)&0xff;
					int faDivB=(mv)&0xff;
					// a zero divisor saturates the factor (clamped to 0xff below)
					int faR=(faDivR==0?Integer.MAX_VALUE:(0)/faDivR);
					int faG=(faDivG==0?Integer.MAX_VALUE:(0)/faDivG);
					int faB=(faDivB==0?Integer.MAX_VALUE:(0)/faDivB);
					// These clamps must come before the multiply below, or Integer.MAX_VALUE would
					// overflow the source term.
					if(faR>0xff)faR=0xff;
					if(faG>0xff)faG=0xff;
					if(faB>0xff)faB=0xff;
					// The destination term is 255*d, so d survives unchanged and the source,
					// weighted by the mask channel, can only raise the channel. Example: d 100,
					// s 200 and a zero mask channel give fa 255 but a zero masked source, so
					// (0+25500+127)/255 = 100.
					int dr=(((sv&0xff)*faDivR*faR/0xff + 255*(dv&0xff) + 0x7f)/0xff);
					// Sums above 255 are cut to 255 rather than spilling into the next channel's
					// bits when packed.
					if(dr>0xff)dr=0xff;
					int dg=((((sv>>>8)&0xff)*faDivG*faG/0xff + 255*((dv>>>8)&0xff) + 0x7f)/0xff);
					if(dg>0xff)dg=0xff;
					int db=((((sv>>>16)&0xff)*faDivB*faB/0xff + 255*((dv>>>16)&0xff) + 0x7f)/0xff);

					if(db>0xff)db=0xff;
					dstRawStorage[dstix]=db<<16|dg<<8|dr;
				}
			}
		}
	}

}
