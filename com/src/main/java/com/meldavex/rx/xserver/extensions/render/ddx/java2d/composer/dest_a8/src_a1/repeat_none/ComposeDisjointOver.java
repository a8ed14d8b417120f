/*
 * Composites a 1-bit source over an 8-bit alpha destination, writing into the destination's raw
 * byte storage. compose clips each destination box to the source area. For each pixel it reads one
 * packed source bit and the destination byte and derives fb from both. It then stores 255 times
 * the source alpha plus the byte times fb, rounded and capped at 255. Traced through, a set bit
 * writes 255 and a clear bit keeps the byte.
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

public class ComposeDisjointOver implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Composing: srcPicture => dstPicture
		// Formula: <1 | (1-Sa)/Da>
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Multiplying by 32 gives the source row length in bits, the unit srcix counts in.
        int srcStride = srcBuffer.getStorageStride()<<5;
		
		int x, y;
		int sv;
		byte dv;
		int fb;

		int srcix, dstix;

		int dx1, dy1; // destination corner 1
		int dx2, dy2; // destination corner 2
		int srcWidth, srcHeight;
		int surfaceTranslateX, surfaceTranslateY;
		
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Fix coordinates that are out of top/left border.
		if(srcX<0) {dstX-=srcX; srcX=0;}
		if(srcY<0) {dstY-=srcY; srcY=0;}

		// Convert to surface coordinate system
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// The translation only widens the source limits used to clip the boxes; the source index
		// math does not use it.
		surfaceTranslateX=translation.x; surfaceTranslateY=translation.y;

		srcWidth = srcPicture.getDrawable().getWidth()+surfaceTranslateX;
		srcHeight = srcPicture.getDrawable().getHeight()+surfaceTranslateY;
		for(Box box: dstClipOnSurface) {
			dx1 = box.getX1(); dy1 = box.getY1(); dx2 = box.getX2(); dy2 = box.getY2();
			// srcX+(dstX-srcX) equals dstX, so the left and top edges are clipped to the
			// destination origin.
			if(dx1<srcX+(dstX-srcX)) dx1=srcX+(dstX-srcX);
			if(dy1<srcY+(dstY-srcY)) dy1=srcY+(dstY-srcY);
			
			if(dx2>srcWidth+(dstX-srcX)) dx2=srcWidth+(dstX-srcX);
			if(dy2>srcHeight+(dstY-srcY)) dy2=srcHeight+(dstY-srcY);
			
			for(y=dy1; y<dy2; y++) {
				srcix=(y-(dstY-srcY))*srcStride+(dx1-(dstX-srcX));
				dstix=y*dstStride+dx1;
				for(x=dx1; x<dx2; x++) {
					sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1;
					dv = dstRawStorage[dstix];

					fb=(dv&0xff)==0? Integer.MAX_VALUE  :  255*(255-(255*sv))/(dv&0xff);
					// With sv=1 and a nonzero byte, fb is 0. With sv=0, fb is at least 255 and is
					// capped to 255, as it is when the byte is 0.
					fb = fb > 0xff ? 0xff: fb;
					
					// Now perform with fa/fb the destination alpha
		            // CLAMP(s*fa + d*fb)
                    int da = (255*(255*sv)+(dv&0xff)*fb + 127)/255;

					// Example: sv=1 and dv=0 give (65025+0+127)/255 = 255.
					da = da > 0xff ? 0xff : da;
					dstRawStorage[dstix]=(byte)da;
					srcix++; dstix++;
				}
			}
		}
	}
}
