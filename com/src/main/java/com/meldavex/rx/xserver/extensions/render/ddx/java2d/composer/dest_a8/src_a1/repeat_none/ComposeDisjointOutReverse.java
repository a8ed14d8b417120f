/*
 * Composites a 1-bit source onto an 8-bit alpha destination, writing into the destination's raw
 * byte storage and using only the destination factor fb. compose clips each destination box to the
 * source area. For each pixel it reads one packed source bit and one destination byte, then scales
 * the byte by fb with rounding. Traced through, a clear bit keeps the byte and a set bit clears it
 * to 0.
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

public class ComposeDisjointOutReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Composing: srcPicture => dstPicture
		// Formula: <0 | Fb>
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // The source stride in bits: the int stride times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;
		
		int x, y;
		int sv;
		byte dv;
		int fb;

		int srcix, dstix;

		int dx1, dy1; // destination corner 1
		int dx2, dy2; // destination corner 2
		int srcWidth, srcHeight;
		
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Fix coordinates that are out of top/left border.
		if(srcX<0) {dstX-=srcX; srcX=0;}
		// Shifting dstX and dstY along with srcX and srcY keeps the source-to-destination offset
		// that the index math below relies on.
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
				// The source column for destination x is x-(dstX-srcX), and the source row is
				// found from y the same way.
				srcix=(y-(dstY-srcY))*srcStride+(dx1-(dstX-srcX));
				dstix=y*dstStride+dx1;
				for(x=dx1; x<dx2; x++) {
					// Picks bit 31-(srcix&31) of int srcix>>5, so the leftmost pixel of a row is
					// the top bit of its word.
					sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1;
					dv = dstRawStorage[dstix];

                    fb=(dv&0xff)==0? Integer.MAX_VALUE  :  255*(255-((sv*0xff)))/(dv&0xff);
                    // A zero byte gives MAX_VALUE. With sv=0, 65025/dv is at least 255, so fb ends
                    // at 255. With sv=1 and a nonzero byte, fb is 0.
                    fb = fb > 0xff ? 0xff: fb;
					
					// Now perform with fa/fb the destination alpha
		            // CLAMP(s*fa + d*fb)
	                int da = ((dv&0xff)*fb + 127)/255;

					dstRawStorage[dstix]=(byte)da;
					srcix++; dstix++;
				}
			}
		}
	}
}
