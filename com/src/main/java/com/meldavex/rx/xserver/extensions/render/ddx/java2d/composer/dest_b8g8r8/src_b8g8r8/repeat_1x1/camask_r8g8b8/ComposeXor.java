/*
 * Scales each destination channel by 255 minus the matching mask channel, in place; the source
 * picture is not read. compose covers each box of the clip region, or the whole drawable when the
 * clip is null, stepping the destination and mask indices together along each row.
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

public class ComposeXor implements IComposer {

	/**
	 * Mask pixels hold red in bits 16-23 and blue in the low byte, the reverse of the destination
	 * layout.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage) {
		this.maskImage=maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride=maskImage.getWidth();
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		for(Box box: dstClipOnSurface){
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();
			for(int y=dy1;y<dy2;y++){
				// Destination pixel (dstX, dstY) maps to mask element 0; box x2 and y2 are
				// exclusive.
				for(int x=dx1, dstix=y*dstStride+x, maskix=(y-dstY)*maskStride+(x-dstX);x<dx2;x++, dstix++, maskix++){
					int dv=dstRawStorage[dstix];
					int mv=maskRawStorage[maskix];
					int fbR=(255-((mv>>>16)&0xff));
					int fbG=(255-((mv>>>8)&0xff));
					int fbB=(255-((mv)&0xff));
					// Worked case: d 80 with m 0 stays 80, since (20400+127)/255 = 80, and m 255
					// gives 0.
					int dr=(((dv&0xff)*fbR + 0x7f)/0xff);
					int dg=((((dv>>>8)&0xff)*fbG + 0x7f)/0xff);
					int db=((((dv>>>16)&0xff)*fbB + 0x7f)/0xff);
					dstRawStorage[dstix]=db<<16|dg<<8|dr;
				}
			}
		}
	}

}
