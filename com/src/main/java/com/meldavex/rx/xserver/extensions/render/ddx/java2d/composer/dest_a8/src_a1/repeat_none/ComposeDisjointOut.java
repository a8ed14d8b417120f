/*
 * Composites a 1-bit source onto an 8-bit alpha destination, writing into the destination's raw
 * byte storage and using only the source factor fa. compose clips each destination box to the area
 * covered by the source. For each pixel it reads one packed source bit and the destination byte,
 * then stores the rounded product of the source alpha and fa. Traced through, a clear bit writes 0
 * and a set bit writes 255 minus the old byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeDisjointOut implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Composing: srcPicture => dstPicture
		// Formula: <Fa | 0>
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Shifted left by 5 so the stride is in bits, matching the bit index srcix.
        int srcStride = srcBuffer.getStorageStride()<<5;
		
		int x, y;
		int sv;
		int fa, da;

		int srcix, dstix;

		int dx1, dy1; // destination corner 1
		int dx2, dy2; // destination corner 2
		int srcWidth, srcHeight;
		
		// Without a clip, the whole extent of the destination drawable is used.
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Fix coordinates that are out of top/left border.
		if(srcX<0) {dstX-=srcX; srcX=0;}
		if(srcY<0) {dstY-=srcY; srcY=0;}

		// Convert to surface coordinate system
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		srcWidth = srcPicture.getDrawable().getWidth()+translation.x;
		srcHeight = srcPicture.getDrawable().getHeight()+translation.y;
		for(Box box: dstClipOnSurface) {
			dx1 = box.getX1(); dy1 = box.getY1(); dx2 = box.getX2(); dy2 = box.getY2();
			if(dx1<srcX+(dstX-srcX)) dx1=srcX+(dstX-srcX);
			if(dy1<srcY+(dstY-srcY)) dy1=srcY+(dstY-srcY);
			
			if(dx2>srcWidth+(dstX-srcX)) dx2=srcWidth+(dstX-srcX);
			if(dy2>srcHeight+(dstY-srcY)) dy2=srcHeight+(dstY-srcY);
			
			for(y=dy1; y<dy2; y++) {
				srcix=(y-(dstY-srcY))*srcStride+(dx1-(dstX-srcX));
				dstix=y*dstStride+dx1;
				for(x=dx1; x<dx2; x++) {
					sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1;
					
					// A clear bit takes MAX_VALUE, which is capped to 255 below. A set bit gives
					// 255-d, so d=55 yields fa=200.
					fa=sv==0? Integer.MAX_VALUE  :  255*(255-(dstRawStorage[dstix]&0xff))/(255*sv);
					if(fa>255) fa=255;
					
					// Adding 127 before dividing by 255 rounds to nearest: sv=1 and fa=200 give
					// 51127/255 = 200.
					da=(255*sv*fa + 127)/255;

					dstRawStorage[dstix]=(byte)da;
					srcix++; dstix++;
				}
			}
		}
	}
}
