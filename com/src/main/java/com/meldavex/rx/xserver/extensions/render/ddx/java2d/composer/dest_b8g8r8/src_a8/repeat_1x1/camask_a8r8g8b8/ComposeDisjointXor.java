/*
 * Darkens a 24-bit destination under a per-channel mask. For every box of the clip region, each
 * destination channel is scaled by 255 minus the product of one source alpha byte and the matching
 * mask channel. The mask is fixed at construction, and its pixel (0,0) sits at destination (dstX,
 * dstY), so every clip box must lie inside that mask area. Pixels are rewritten in place, row by
 * row, with each product rounded to the nearest integer.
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
 * Dest = D IN Fb + S IN Fa
 *
 * Here each destination channel is scaled by (1 - Sa * M) of the matching mask channel.
 */
public class ComposeDisjointXor implements IComposer{

	/**
	 * Must be backed by a DataBufferInt, or the cast in compose fails. Its width is used as the
	 * row stride, so mask rows are taken as unpadded.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage){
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

		// With no clip given, the whole drawable's extents are composited.
		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y=dy1; y<dy2; y++){
				int dstix = y*dstStride+dx1;
				// Starts the mask index at the box's first column. Subtracting dstX and dstY turns
				// destination coordinates into mask coordinates.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDiv = 255;
					
					int faDivR = (mv>>>16)&0xff;
					int faDivG = (mv>>> 8)&0xff;
					int faDivB = (mv    )&0xff;
					int faR = (faDivR==0) ? 0x7fffffff : (0/faDivR);
					int faG = (faDivG==0) ? 0x7fffffff : (0/faDivG);
					int faB = (faDivB==0) ? 0x7fffffff : (0/faDivB);
					
					int fbDiv = 255;
					// This equals 255-m exactly, with m = Sa * M. m=0 leaves the channel as is,
					// and m=255 clears it.
					int fbR = 255*(fbDiv-((sa * ((mv>>>16)&0xff) + 127) / 255))/fbDiv;
					int fbG = 255*(fbDiv-((sa * ((mv>>> 8)&0xff) + 127) / 255))/fbDiv;
					int fbB = 255*(fbDiv-((sa * ((mv    )&0xff) + 127) / 255))/fbDiv;
					
					if (fbR>255) fbR = 255; if (fbG>255) fbG = 255; if (fbB>255) fbB = 255;
					if (faR>255) faR = 255; if (faG>255) faG = 255; if (faB>255) faB = 255;
					
					// Rounds dv*fb/255 to nearest. A destination byte of 200 with fb=127 gives
					// (25400+127)/255=100.
					int dr = ((((dv    )&0xff)*(fbR)+faDiv/2)/faDiv);
					int dg = ((((dv>>> 8)&0xff)*(fbG)+faDiv/2)/faDiv);
					int db = ((((dv>>>16)&0xff)*(fbB)+faDiv/2)/faDiv);
					// Repacks blue into bits 16-23 and red into the low byte, so the top byte of
					// the stored pixel becomes zero.
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}		
		}
	}

}
