/*
 * Sets the destination alpha to 255 where the source mask bit is set and keeps it where the bit is
 * clear, computed as the source scaled by the destination's complement plus the destination. It
 * runs in place over each box of the destination clip, which defaults to the destination
 * drawable's extents. Boxes are clamped to the source range placed at dstX, dstY.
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

public class ComposeOverReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		final byte[] dstRawStorage=(byte[])surfaceBuffer.getRawStorage();
		final int dstStride=surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		final int[] srcRawStorage=(int[])srcBuffer.getRawStorage();
		// Each source row is stride ints, that is stride<<5 bits, so row r starts at bit
		// r*srcStride.
		final int srcStride=srcBuffer.getStorageStride()<<5;

		if(dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		if(srcX < 0) {
			dstX-=srcX;
			srcX = 0;
		}
		if(srcY < 0) {
			dstY-=srcY;
			srcY = 0;
		}
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;

		for(Box box:dstClipOnSurface) {
			int dx1=box.getX1();
			int dy1=box.getY1();
			int dx2=box.getX2();
			int dy2=box.getY2();

			if(dx1 < (srcX + toDestX)) {
				dx1 = (srcX + toDestX);
			}

			if(dy1 < (srcY + toDestY)) {
				dy1 = (srcY + toDestY);
			}

			if(dx2 > (srcX2 + toDestX)) {
				dx2 = (srcX2 + toDestX);
			}

			if(dy2 > (srcY2 + toDestY)) {
				dy2 = (srcY2 + toDestY);
			}

			for(int y=dy1;y<dy2;y++) {
				int srcix=(y - toDestY)*srcStride + (dx1 - toDestX);
				int dstix=y*dstStride + dx1;
				for(int x=dx1;x<dx2;x++) {
					//get src data
					final int sv=((srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1);

					//get dst data
					final byte dv=dstRawStorage[dstix];

					//DOver
					final int fa=255-(0xff&dv);
					// For dv 100, a set bit gives (255*155+255*100+127)/255 = 255 and a clear bit
					// gives (25500+127)/255 = 100; dv is masked with 0xff because bytes above 127
					// are stored negative.
					int da=((sv*255)*fa+255*(0xff&dv) + 255/2)/255;
					if( da > 255) {
						da =255;
					}

					//finalPixel
					dstRawStorage[dstix]=(byte)da;

					// Both indices step by one per column; the source index is recomputed at each
					// row start because the source row width in bits need not match the
					// destination stride.
					srcix++;
					dstix++;
				}
			}

		}
	}

}
