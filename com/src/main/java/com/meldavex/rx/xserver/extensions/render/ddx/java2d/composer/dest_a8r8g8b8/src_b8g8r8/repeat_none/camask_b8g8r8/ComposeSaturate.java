/*
 * Adds the source onto the destination per channel inside the clip region. Each added share is
 * limited by the room left under the destination alpha, divided by the mask channel. The
 * constructor keeps the mask image. Compose fetches the destination and source int buffers and the
 * mask data, then clamps each clip box to the source extents. It walks the rows with separate
 * source, destination and mask indices. The resulting alpha is (255 - dstA) + dstA, so it is
 * always 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Operator: Saturate
 * 
 */
public class ComposeSaturate implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Constructor
	 * 
	 * @param maskImage Mask image
	 */
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();

		// Destination buffer
		ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();

		// Source buffer
		ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		int[] srcRawStorage=(int[])srcBuffer.getRawStorage();
		int srcStride=srcBuffer.getStorageStride();
		
		// Mask Image raw storage
		int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride=maskImage.getWidth();
		
		if (dstClipOnSurface==null) {
			dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if (srcX<0) {
			dstX-=srcX;
			srcX=0;
		}
		if (srcY<0) {
			dstY-=srcY;
			srcY=0;
		}
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 =srcPicture.getDrawable().getWidth()+translation.x;
		int srcY2 =srcPicture.getDrawable().getHeight()+translation.y;
		
		//
		// Translation src->dst
		//
		int toDestX=(dstX-srcX);
		int toDestY=(dstY-srcY);		
		
		for (Box box:dstClipOnSurface) {
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();

			if (dx1<(srcX+toDestX)) dx1=srcX+toDestX;
			if (dy1<(srcY+toDestY)) dy1=srcY+toDestY;
			if (dx2>srcX2+toDestX) dx2=srcX2+toDestX;
			if (dy2>srcY2+toDestY) dy2=srcY2+toDestY;
			
			for (int y=dy1;y<dy2;y++) {
				// Each row's indices are rebuilt from the row number and each buffer's own stride,
				// so any padding at the end of a row is skipped. toDestX and toDestY map
				// destination coordinates back to source ones, and the mask is offset by dstX and
				// dstY.
				int srcix=(y-toDestY)*srcStride + (dx1-toDestX);
				int dstix=y*dstStride+dx1;
				int maskix=(y-dstY)*maskStride+(dx1-dstX);
				for (int x=dx1;x<dx2;x++) {
					int sv=srcRawStorage[srcix];
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					int faDivA=255;
					int faDivR=(mv&0xFF);
					int faDivG=((mv>>>8)&0xFF);
					int faDivB=((mv>>>16)&0xFF);

					// Here faA reduces exactly to 255 minus the destination alpha.
					int faA=255*(255-(dv>>>24))/255;
					// A zero mask byte would divide by zero, so it takes Integer.MAX_VALUE
					// instead, which the cap below turns into 255. Example: destination alpha 128
					// and mask red 200 give 255*127/200 = 161.
					int faR=0==faDivR ? Integer.MAX_VALUE : 255*(255-(dv>>>24))/faDivR;
					int faG=0==faDivG ? Integer.MAX_VALUE : 255*(255-(dv>>>24))/faDivG;
					int faB=0==faDivB ? Integer.MAX_VALUE : 255*(255-(dv>>>24))/faDivB;

					// 255->1.0
					if (faA>255) faA=255;
					if (faR>255) faR=255;
					if (faG>255) faG=255;
					if (faB>255) faB=255;
					
					int da=faA+(dv>>>24);
					if (da>255) da=255;
					
					// Continuing the example with destination red 50 and source red 100:
					// (12750+16100+127)/255 = 113. Values above 255 are capped.
					int dr=((255*((dv>>>16)&0xFF))+(sv&0xFF)*faR + 0x7F ) / 255;
					if (dr>255) dr=255;
				
					int dg=((255*((dv>>>8)&0xFF))+((sv>>>8)&0xFF)*faG + 0x7F ) / 255;
					if (dg>255) dg=255;
				
					int db=((255*(dv&0xFF))+((sv>>>16)&0xFF)*faB + 0x7F ) / 255;
					if (db>255) db=255;

					dstRawStorage[dstix]=(da<<24)|(dr<<16)|(dg<<8)|db;
										
					srcix++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
