package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Multiplies each destination channel by 255 minus the source bit times the matching mask channel,
 * over 255; only the source bit is read and the top byte becomes zero.
 */
public class ComposeOutReverse implements IComposer {

	private final BufferedImage maskImage;
	
	public ComposeOutReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	public void compose(Picture srcPicture, Picture dstPicture,Region dstClipOnSurface,int srcX, int srcY,int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		// Get the backing array and its scanline stride of our surface
		ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		// The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
		final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
		
		// Get the backing array and its scanline stride of our mask buffer
		DataBufferInt dataBufferInt=(DataBufferInt)maskImage.getData().getDataBuffer();
		int[] maskRawStorage=dataBufferInt.getData();
		int maskStride=maskImage.getWidth();

		if(dstClipOnSurface == null) {
			// No clip means the full drawable.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents() );
		}
		
		for(Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for(int y=dy1; y<dy2; y++) {
				int dstix=(y*dstStride)+dx1;
				// The mask pixel for surface point (x, y) is at (x-dstX, y-dstY); clip boxes must
				// stay within the mask.
				int maskix=(((y-dstY)*maskStride)+(dx1-dstX));
				for(int x=dx1; x<dx2; x++) {
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					
					int fbR,fbG,fbB;
					
					// The factor stays within 0..255 because each masked byte is at most 255.
					fbR = 255-sv*((mv) & 0xFF);
					fbG = 255-sv*((mv>>>8) & 0xFF);
					fbB = 255-sv*((mv>>>16) & 0xFF);

					// With the source bit set, d=255 with mask 255 gives factor 0 and channel 0;
					// mask 0 or a clear bit keeps 255 exactly, since (65025+127)/255 = 255.
					int dr = (((dv & 0xFF)*fbR + 127)/255);
					int dg = ((((dv>>>8) & 0xFF)*fbG + 127)/255);
					int db = ((((dv>>>16) & 0xFF)*fbB + 127)/255);
					
					dstRawStorage[dstix]=((db)<<16) | ((dg)<<8) | dr;
	
					dstix++;
					maskix++;
				}

			}
		}
	}

}
