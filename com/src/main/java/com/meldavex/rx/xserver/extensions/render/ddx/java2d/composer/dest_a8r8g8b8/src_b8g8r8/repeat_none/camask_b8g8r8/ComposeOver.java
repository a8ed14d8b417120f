/*
 * Blends the source picture onto the destination through a per-channel mask, inside the clip
 * region. The constructor keeps the mask image. Compose resolves the destination and source int
 * buffers and clamps each clip box to the source extents. It then walks the rows with one running
 * index per buffer, each recomputed at the start of a row from that buffer's own stride. Each
 * destination channel becomes the full source channel plus the destination channel scaled by the
 * complement of the mask channel, and alpha always ends at 255.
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
 * Operator: ComposeOver (Mask component version)
 * 
 */
public class ComposeOver implements IComposer {

	private final BufferedImage maskImage;

	/**
	 * Constructor
	 * 
	 * @param maskImage Mask image
	 */
	public ComposeOver(BufferedImage maskImage) {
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
		
		// With no clip given, the whole extents of the destination drawable are used.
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

			// Clamping keeps x and y inside the source rectangle mapped into destination space, so
			// srcix stays within the source rows. The mask is not clamped, so it has to cover
			// every remaining pixel. If clamping leaves dx1 >= dx2, the loops are skipped.
			if (dx1<(srcX+toDestX)) dx1=srcX+toDestX;
			if (dy1<(srcY+toDestY)) dy1=srcY+toDestY;
			if (dx2>srcX2+toDestX) dx2=srcX2+toDestX;
			if (dy2>srcY2+toDestY) dy2=srcY2+toDestY;

			for (int y=dy1;y<dy2;y++) {
				int srcix=(y-toDestY)*srcStride + (dx1-toDestX);
				int dstix=y*dstStride + dx1;
				int maskix=(y-dstY)*maskStride+(dx1-dstX);
				for (int x=dx1;x<dx2;x++) {
					int sv=srcRawStorage[srcix];
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					
					int fbA=0;
					// The source is B8G8R8, so its low byte is red and bits 16 to 23 are blue,
					// which matches the order used for the mask channels.
					int fbR=1*255-(mv&0xFF);
					int fbG=1*255-((mv>>>8)&0xFF);
					int fbB=1*255-((mv>>>16)&0xFF);

					// Because fbA is zero, alpha is (65025+127)/255 = 255 for every pixel.
					int da=((255*255+(dv>>>24)*fbA + 0x7F) / 255);
					if (da>255) da=255;

					// Red example: source 100, destination 200 and mask 128 give fbR 127 and
					// (25500+25400+127)/255 = 200. With mask 0 and both channels at 200, the sum
					// reaches 400 and the cap holds it to 255.
					int dr=((255*(sv&0xFF)+((dv>>>16)&0xFF)*fbR + 0x7F) / 255);
					if (dr>255) dr=255;
				
					int dg=((255*((sv>>>8)&0xFF)+((dv>>>8)&0xFF)*fbG + 0x7F) / 255);
					if (dg>255) dg=255;
				
					int db=((255*((sv>>>16)&0xFF)+(dv&0xFF)*fbB + 0x7F) / 255);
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
