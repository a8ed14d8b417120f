package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composer for a b8g8r8 destination with a per-channel mask. Each destination channel is scaled by
 * 255 minus the source bit times the matching mask channel.
 */
public	class	ComposeAtop implements IComposer {
	private final	BufferedImage	maskImage;

	public	ComposeAtop(final BufferedImage maskImage) {
		this.maskImage	= maskImage;
	}

	public	void	compose(
		final Picture		srcPicture,
		final Picture		dstPicture,
		final Region		dstClipOnSurface,
		final int		srcX,
		final int		srcY,
		final int		dstX,
		final int		dstY)
	{
		// Get destination surface buffer.
		final IDDXDrawable		surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer	surfaceBuffer=surfaceOwner.getBuffer();

		// Get destination & mask raw storage.
		final int[]	dstRawStorage=(int[])surfaceBuffer.getRawStorage();
		final	int	dstStride=surfaceBuffer.getStorageStride();
		final	ISurfaceBuffer	srcBuffer=srcPicture.getDrawable().getDDXDrawable().getBuffer();
		final	int[]	srcRawStorage=(int[])srcBuffer.getRawStorage();
		// Source rows are addressed in bits: the stride in ints times 32.
		final	int	srcStride=srcBuffer.getStorageStride()<<5;

		// The mask must be backed by a DataBufferInt or this cast throws. Rows are taken as
		// packed, so the stride is the image width.
		final	int[]	maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final	int	maskStride=maskImage.getWidth();

		// Get painting clip.
		Region	dstClip=dstClipOnSurface;
		if(dstClip==null) {
			dstClip=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		int	sx=srcX;
		int	sy=srcY;
		int	dx=dstX;
		int	dy=dstY;

		// A negative source origin moves the destination start by the same amount, so ox stays the
		// same. For example, srcX=-3 and dstX=10 give sx=0 and dx=13.
		if(sx<0) {
			dx-=sx;
			sx=0;
		}

		if(sy<0) {
			dy-=sy;
			sy=0;
		}

		Point	spt=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final	int	sxe=spt.x+srcPicture.getDrawable().getWidth();
		final	int	sye=spt.y+srcPicture.getDrawable().getHeight();

		final int	ox=dx-sx;
		final int	oy=dy-sy;

		for(	Object o:dstClip)
		{
			final	Box	clipBox=(Box)o;

			int	bx1=clipBox.getX1();
			int	by1=clipBox.getY1();
			int	bx2=clipBox.getX2();
			int	by2=clipBox.getY2();

			// Clamp the clip box to the source extent mapped into destination space. If the result
			// is empty, the loops do not run.
			if(bx1<sx+ox)	bx1=sx+ox;
			if(by1<sy+oy)	by1=sy+oy;

			if(bx2>sxe+ox)	bx2=sxe+ox;
			if(by2>sye+oy)	by2=sye+oy;

			// The mask pixel for destination (x,y) is at (x-dx, y-dy).
			for(int y=by1;y<by2;y++) { int ix=y*dstStride+bx1; int mix=(y-dy)*maskStride+(bx1-dx);
				for(int x=bx1;x<bx2;x++,ix++,mix++) {
					final	int	dv=dstRawStorage[ix];
					final	int	mv=maskRawStorage[mix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					final	int	six=(y-oy)*srcStride+(x-ox);
					final	int	sv=(srcRawStorage[six>>5]>>>(31-(six&0x1F)))&1;
					// A mask of 0 or a clear source bit keeps the channel, and 255 under a set bit
					// clears it.
					final	int	fb_r=255-sv*(mv&0xFF);
					final	int	fb_g=255-sv*(mv>>>8&0xFF);
					final	int	fb_b=255-sv*(mv>>>16&0xFF);

					int	dr=(dv&0xFF);
					int	dg=(dv>>>8&0xFF);
					int	db=(dv>>>16&0xFF);

					// Adding 127 rounds to nearest: f=128 and d=200 give 25727/255 = 100.
					dr=(fb_r*dr+127)/255;
					dg=(fb_g*dg+127)/255;
					db=(fb_b*db+127)/255;

					// Only the low 24 bits are written, so the top byte becomes 0.
					dstRawStorage[ix]=db<<16|dg<<8|dr;
				}
			}
		}
	}
}
