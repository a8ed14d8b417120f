/*
 * Clears every destination alpha byte whose source mask bit is 0 and leaves the rest unchanged,
 * inside the destination clip. The clip defaults to the destination drawable's extents, and each
 * box is clamped to the source range moved into destination space. Source pixels are single bits
 * packed high bit first in ints, and destination pixels are one unsigned byte each.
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

public class ComposeInReverse implements IComposer {
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,int srcX, int srcY, int dstX, int dstY) {

		final IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
		final byte[] dstRawStorage=(byte[])surfaceBuffer.getRawStorage();
		final int dstStride=surfaceBuffer.getStorageStride();
		final ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		final int[] srcRawStorage=(int[])srcBuffer.getRawStorage();
		final int srcStride=srcBuffer.getStorageStride()<<5;

		// With no clip, a region built from the destination drawable's extents is used, so the
		// whole drawable is composed.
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

			// srcX+toDestX equals dstX, so this pulls the box's left edge to where source column
			// srcX lands; if it passes dx2, the column loop below does nothing.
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
				// Maps the destination pixel back to the source: with dstX 10 and srcX 2, toDestX
				// is 8, so destination column 10 reads source column 2.
				int srcix=(y - toDestY)*srcStride + (dx1 - toDestX);
				int dstix=y*dstStride + dx1;
				for(int x=dx1;x<dx2;x++) {
					//get src data
					final int sv=((srcRawStorage[srcix>>5]>>>(31-(srcix&0x1f)))&0x1);

					//get dst data
					final byte dv=dstRawStorage[dstix];

					//DIn
					final int da=((255*sv*(0xff&dv)+255/2)/255);

					//finalPixel
					dstRawStorage[dstix]=(byte)da;

					srcix++;
					dstix++;
				}
			}

		}
	}
}
