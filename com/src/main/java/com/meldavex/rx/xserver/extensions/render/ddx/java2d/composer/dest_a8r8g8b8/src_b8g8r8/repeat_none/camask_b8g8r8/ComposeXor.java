/*
 * Combines source and destination per channel through a mask, inside the clip region. The source
 * is weighted by the destination's transparency, and the destination by the complement of the mask
 * channel. The constructor keeps the mask image. Compose resolves the int buffers, moves a
 * negative source origin to zero, clamps each clip box to the source extents, and walks the rows
 * writing one packed pixel per position. The new alpha equals 255 minus the old destination alpha.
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
 * Operator: Xor
 * 
 */
public class ComposeXor implements IComposer  {
    
	private final BufferedImage maskImage;

	/**
	 * Constructor
	 * 
	 * @param maskImage Mask image
	 */
	public ComposeXor(BufferedImage maskImage) {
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
		
		// A negative srcX or srcY is set to zero and the same distance is added to dstX or dstY.
		// This also moves the mask origin that the indexing below relies on.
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

			// Box limits are pulled in to the source rectangle placed at toDestX, toDestY. srcX2
			// and srcY2 include the translation reported by PictureComposeJ2D for the source
			// picture.
			if (dx1<(srcX+toDestX)) dx1=srcX+toDestX;
			if (dy1<(srcY+toDestY)) dy1=srcY+toDestY;
			if (dx2>srcX2+toDestX) dx2=srcX2+toDestX;
			if (dy2>srcY2+toDestY) dy2=srcY2+toDestY;
			
			for (int y=dy1;y<dy2;y++) {
				int srcix=(y-toDestY)*srcStride+(dx1-toDestX);
				int dstix=y*dstStride+dx1;
				int maskix=(y-dstY)*maskStride+(dx1-dstX);
				for (int x=dx1;x<dx2;x++) {
					int sv=srcRawStorage[srcix];
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];

					// fa is the destination's transparency and is shared by all four channels.
					int fa=255-(dv>>>24);
						
					int fbA=0;
					int fbR=255-(mv&0xFF);
					int fbG=255-((mv>>>8)&0xFF);
					int fbB=255-((mv>>>16)&0xFF);
				
					// With fbA zero, (255*fa+127)/255 gives exactly fa.
					int da=(255*fa+(dv>>>24)*fbA+127)/255;
					if (da>255) da=255;

					// Example: destination alpha 55, source red 100, destination red 50 and mask
					// red 100 give fa 200 and fbR 155, so (20000+7750+127)/255 = 109. With both
					// terms at 255 the result reaches 510, which the cap limits to 255.
					int dr=((sv&0xFF)*fa+((dv>>>16)&0xFF)*fbR + 127) / 255;
					if (dr>255) dr=255;

					int dg=(((sv>>>8)&0xFF)*fa+((dv>>>8)&0xFF)*fbG + 127) / 255;
					if (dg>255) dg=255;

					int db=(((sv>>>16)&0xFF)*fa+(dv&0xFF)*fbB + 127) / 255;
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
