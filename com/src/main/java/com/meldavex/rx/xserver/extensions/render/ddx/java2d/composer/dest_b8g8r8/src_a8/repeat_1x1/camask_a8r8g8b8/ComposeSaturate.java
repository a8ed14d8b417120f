/*
 * Walks every box of the clip region, or the drawable's whole extents if the clip is null. It
 * visits each destination pixel alongside the mask pixel offset by (dstX, dstY). Each destination
 * value is split into its three low bytes and repacked, so only bits 24-31 can change, and they
 * become zero.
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
 * The destination pixels are written back unchanged.
 */
public class ComposeSaturate implements IComposer{

	/**
	 * Must be backed by a DataBufferInt; its width is used as the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		// Row stride in ints: pixel (x, y) of the surface is at index y*dstStride+x.
		int dstStride = surfaceBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y=dy1; y<dy2; y++){
				int dstix = y*dstStride+dx1;
				// Mask pixel (0,0) corresponds to destination (dstX, dstY), so boxes must stay
				// inside that offset mask area.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int faDivR = (mv>>>16)&0xff;
					int faDivG = (mv>>> 8)&0xff;
					int faDivB = (mv    )&0xff;
					int faR = (faDivR==0) ? 0x7fffffff : (0/faDivR);
					int faG = (faDivG==0) ? 0x7fffffff : (0/faDivG);
					int faB = (faDivB==0) ? 0x7fffffff : (0/faDivB);
					
					if (faR>255) faR = 255; if (faG>255) faG = 255; if (faB>255) faB = 255;
					
					// Masking with 0xff keeps each byte in 0..255, so the shifted fields cannot
					// overlap when repacked.
					int dr = (dv)&0xff;
					int dg = (dv>>>8)&0xff;
					int db = (dv>>>16)&0xff;
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}		
		}
	}

}
