/*
 * Multiplies each 8-bit destination alpha by a 1-bit source mask in place, over every box of the
 * destination clip. Negative source offsets are folded into the destination offset, and each box
 * is then cut to the source extent moved by toDestX and toDestY. Each row is walked with a bit
 * index into the packed source and a byte index into the destination.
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

public class ComposeInForCA implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		final byte[] dstRawStorage=(byte[])surfaceBuffer.getRawStorage();
		final int dstStride=surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		final int[] srcRawStorage=(int[])srcBuffer.getRawStorage();
		// The source holds one pixel per bit, so the buffer stride, counted in ints, is shifted
		// left by 5 to give bits per row; a stride of 3 gives 96.
		final int srcStride=srcBuffer.getStorageStride()<<5;

		if(dstClipOnSurface==null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		// A negative source origin shifts the destination start instead, so srcX -3 with dstX 5
		// becomes srcX 0 and dstX 8.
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
				// Bit srcix lives in int srcix>>5 at shift 31-(srcix&31), so column 0 is the top
				// bit. A set bit yields (255*dv+127)/255, which is dv itself, and a clear bit
				// yields 0.
				for(int x=dx1;x<dx2;x++) {
					//get src data
					int sv=((srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1);

					//get dst data
					byte dv=dstRawStorage[dstix];

					//DIn
					int da=(((sv)*255*(0xff&dv)+255/2)/255);

					//finalPixel
					dstRawStorage[dstix]=(byte)da;

					srcix++;
					dstix++;
				}
			}

		}
	}
}
