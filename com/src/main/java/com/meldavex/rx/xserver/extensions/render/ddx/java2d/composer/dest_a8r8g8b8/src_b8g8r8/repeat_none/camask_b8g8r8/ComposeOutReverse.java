/*
 * Darkens destination pixels channel by channel inside the clip region. Red, green and blue are
 * each scaled by the complement of the matching mask channel, and alpha is set to zero. The
 * constructor stores the mask image. Each compose call walks the clip boxes after clamping them to
 * the source picture's size, but it reads no source pixels. Destination pixels hold alpha in the
 * top byte and blue in the low byte, while the mask's low byte drives red and bits 16 to 23 drive
 * blue.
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
 * Operator: OutReverse
 * 
 */
public class ComposeOutReverse implements IComposer  {
    
	private final BufferedImage maskImage;
	
	/**
	 * Constructor
	 * @param maskImage Mask image
	 */
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();

		// Mask Image raw storage
		int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride=maskImage.getWidth();
		
		if (dstClipOnSurface==null) {
			dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is moved to zero and the destination origin is shifted by the
		// same distance. For example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
		if (srcX<0) {
			dstX-=srcX;
			srcX=0;
		}
		if (srcY<0) {
			dstY-=srcY;
			srcY=0;
		}		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 =srcPicture.getDrawable().getWidth() +translation.x;
		int srcY2 =srcPicture.getDrawable().getHeight() +translation.y;
		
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
				int dstix=y*dstStride+dx1;
				int maskix=(y-dstY)*maskStride+(dx1-dstX);
				for (int x=dx1;x<dx2;x++) {
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					// Factor dest
					int fbA=0;
					int fbR=1*255-(mv&0xFF);
					int fbG=1*255-((mv>>>8)&0xFF);
					int fbB=1*255-((mv>>>16)&0xFF);
	
					// Adding 0x7F before dividing by 255 rounds to the nearest value. For example,
					// destination red 200 with mask red byte 55 gives fbR 200, and (40000+127)/255
					// = 157.
					int da=((dv>>>24)*fbA+0x7F)/255;
					int dr=(((dv>>>16)&0xFF)*fbR+0x7F)/255;
					int dg=(((dv>>>8)&0xFF)*fbG+0x7F)/255;
					int db=((dv&0xFF)*fbB+0x7F)/255;
					
					dstRawStorage[dstix]=(da<<24)|(dr<<16)|(dg<<8)|db;
					
					
					dstix++;
					maskix++;
				}
			}
		}
	}

}
