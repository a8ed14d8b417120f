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
public class ComposeDisjointOver implements IComposer{

	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage){
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();

		// getData() returns a copy of the mask raster, so this array is only read. The cast needs
		// an int-packed mask with one int per pixel.
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The a8 source alpha scales each mask channel (alpha_s = Sa * M).
		int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

		// With no clip, every pixel inside the drawable's extents is composed.
		if (dstClipOnSurface==null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		for (Box box : dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y=dy1; y<dy2; y++){
				int dstix = y*dstStride+dx1;
				// The mask origin sits at (dstX, dstY), with rows exactly maskStride ints long.
				// Clip boxes must lie inside the mask, or the index runs into another row or past
				// the array.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
	
				for (int x=dx1; x<dx2; x++, dstix++, maskix++){
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbDiv = 255;
					// 255*(255-m)/255 is exactly 255-m (m = Sa * M), so fb stays in 0..255 and the
					// clamps below never change it. Example: m=64 gives fb=191.
					int fbR = 255*(fbDiv-((sa * ((mv>>>16)&0xff) + 127) / 255))/fbDiv;
					int fbG = 255*(fbDiv-((sa * ((mv>>> 8)&0xff) + 127) / 255))/fbDiv;
					int fbB = 255*(fbDiv-((sa * ((mv    )&0xff) + 127) / 255))/fbDiv;
					
					int faDiv = 255;
					
					if (fbR>255) fbR = 255; if (fbG>255) fbG = 255; if (fbB>255) fbB = 255;
					
					// The destination keeps red in the low byte and blue in bits 16-23, the
					// reverse of the mask. Adding faDiv/2 rounds to nearest: 200*191+127 = 38327,
					// and 38327/255 = 150.
					int dr = ((((dv    )&0xff)*(fbR))+faDiv/2)/faDiv;
					int dg = ((((dv>>> 8)&0xff)*(fbG))+faDiv/2)/faDiv;
					int db = ((((dv>>>16)&0xff)*(fbB))+faDiv/2)/faDiv;
					// Only bits 0-23 are written, so the top byte becomes zero.
					dstRawStorage[dstix] = ((db)<<(16))|((dg)<<(8))|(dr);
				}
			}		
		}
	}

}
