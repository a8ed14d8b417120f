/*
 * Lays one color, taken from the first source element, over a b8g8r8 destination through a
 * per-channel mask, one clip box at a time. For each pixel, the mask's red, green and blue bytes
 * each weight source against destination in the matching channel, and the result is written back
 * in place.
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

public class ComposeOver implements IComposer {

	/**
	 * Mask read as int pixels; its pixel (0,0) lines up with destination (dstX, dstY), and its
	 * rows are one image width apart.
	 */
	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage) {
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
		// Only element 0 of the source is read, so one color is laid over every covered pixel.
		int sv=srcRawStorage[0];
		// getData() copies the raster, so the mask is snapshotted on every call; a raster not
		// backed by ints throws ClassCastException.
		int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride=maskImage.getWidth();
		// A null clip falls back to the destination drawable's full extents.
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(Box box: dstClipOnSurface){
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();
			for(int y=dy1;y<dy2;y++){
				// srcX and srcY are not used and boxes are not narrowed, so every clip pixel must
				// map inside the mask when measured from (dstX, dstY).
				for(int x=dx1, dstix=y*dstStride+x, maskix=(y-dstY)*maskStride+(x-dstX);x<dx2;x++, dstix++, maskix++){
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					// fb is 255 minus the mask channel, the weight kept for the destination; a
					// mask channel of 64 gives 191.
					int fbR=(255-((mv>>>16)&0xff));
					int fbG=(255-((mv>>>8)&0xff));
					int fbB=(255-((mv)&0xff));
					// The source is weighted by the mask channel, 255-fb, and the destination by
					// fb. Example: s 200, d 200, mask 0 gives (0+51000+127)/255 = 200, the
					// destination unchanged.
					int dr=(((sv&0xff)*(255-fbR) + (dv&0xff)*fbR + 0x7f)/0xff);
					if(dr>0xff)dr=0xff;
					int dg=((((sv>>>8)&0xff)*(255-fbG) + ((dv>>>8)&0xff)*fbG + 0x7f)/0xff);
					if(dg>0xff)dg=0xff;
					int db=((((sv>>>16)&0xff)*(255-fbB) + ((dv>>>16)&0xff)*fbB + 0x7f)/0xff);

					if(db>0xff)db=0xff;
					// Blue goes to bits 16-23 and red to the low byte, and the top byte is written
					// as zero.
					dstRawStorage[dstix]=db<<16|dg<<8|dr;
				}
			}
		}
	}

}
