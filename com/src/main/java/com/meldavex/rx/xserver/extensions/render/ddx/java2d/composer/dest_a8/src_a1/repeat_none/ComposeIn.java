/*
 * Composites a 1-bit source into an 8-bit alpha destination, writing into the destination's raw
 * byte storage and using the destination byte as the source factor. compose clips each destination
 * box to the area covered by the source. For each pixel it reads one packed source bit and the
 * destination byte, then stores the rounded product of source alpha and that byte. Traced through,
 * a set bit keeps the byte and a clear bit writes 0.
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

public class ComposeIn implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Composing: srcPicture => dstPicture
		// Formula: <Da | 0>
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // Multiplying by 32 turns the source stride into bits, the unit srcix counts in.
        int srcStride = srcBuffer.getStorageStride()<<5;
		
		int x, y;
		int sv;
		byte dv;
		int fa;

		int srcix, dstix;

		int dx1, dy1; // destination corner 1
		int dx2, dy2; // destination corner 2
		int srcWidth, srcHeight;
		
		// A null clip falls back to the extents of the destination drawable.
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// Fix coordinates that are out of top/left border.
		if(srcX<0) {dstX-=srcX; srcX=0;}
		// Negative source origins are moved to 0 and dstX and dstY are shifted alike, so dstX-srcX
		// still maps destination columns to source columns.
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
					// Top bit first: srcix=5 reads bit 26 of word 0.
					sv = (srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1;
					dv = dstRawStorage[dstix];

					// Now perform with fa/fb the destination alpha
					fa = dv&0xff;
		            // CLAMP(s*fa + d*fb)
					int da = (sv*255*fa + 127)/255;
					// Example: sv=1 and dv=200 give (51000+127)/255 = 200, while sv=0 gives
					// 127/255 = 0.
					dstRawStorage[dstix]=(byte)da;
					srcix++; dstix++;
				}
			}
		}
	}
}
