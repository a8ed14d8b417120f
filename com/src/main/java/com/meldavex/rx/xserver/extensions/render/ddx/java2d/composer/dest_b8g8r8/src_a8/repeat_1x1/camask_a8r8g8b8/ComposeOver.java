/*
 * Attenuates a 24-bit destination using only the source's alpha and a per-channel mask. Each
 * channel keeps the fraction (255 - Sa*M/255)/255 of its value, computed with round-to-nearest
 * integer math. Every box of the clip region is processed row by row, and mask pixels are read
 * from the position offset by (dstX, dstY). The packed result replaces each destination pixel in
 * place.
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
 * Dest = D * (1 - Sa * M), per channel of the component-alpha mask
 */
public class ComposeOver implements IComposer{

	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The destination buffer must hold one int per pixel, or this cast fails.
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

		// Falls back to the drawable's whole extents when no clip is supplied.
		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y=dy1; y<dy2; y++){
				int dstix = y*dstStride+dx1;
				// The mask index is the destination position minus (dstX, dstY), laid out with the
				// mask width as stride.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					// Example: sa=128 and mask red 255 give (32640+127)/255=128, so fbR=127.
					int fbR = 255 - ((sa * ((mv>>>16)&0xFF) + 127) / 255);
					int fbG = 255 - ((sa * ((mv>>> 8)&0xFF) + 127) / 255);
					int fbB = 255 - ((sa * ((mv    )&0xFF) + 127) / 255);
					
					int dr = (((dv)&0xFF)*(fbR)+127)/255;
					int dg = (((dv>>>8)&0xFF)*(fbG)+127)/255;
					int db = (((dv>>>16)&0xFF)*(fbB)+127)/255;
					// Writes in place and clears bits 24-31.
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}
		}

	}

}
