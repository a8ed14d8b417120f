/*
 * Zeroes every destination pixel that lies inside both the clip boxes and the area the source
 * covers after offsetting, whatever the source bits or mask values. compose resolves the clip,
 * folds negative source offsets into the destination, trims each clip box to the source footprint
 * and stores 0 at each pixel inside it.
 */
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

public	class	ComposeConjointIn implements IComposer {
	/**
	 * Mask image, indexed from the adjusted destination origin at one int per pixel, so it must
	 * span the painted area.
	 */
	private final	BufferedImage	maskImage;

	public	ComposeConjointIn(final BufferedImage maskImage) {
		this.maskImage	= maskImage;
	}

	public	void	compose(
		final Picture			srcPicture,
		final Picture			dstPicture,
		final Region			dstClipOnSurface,
		final int				srcX,
		final int				srcY,
		final int				dstX,
		final int				dstY)
	{
		// Get destination surface buffer.
		final IDDXDrawable		surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer	surfaceBuffer=surfaceOwner.getBuffer();

		// Get destination & mask raw storage.
		final int[]	dstRawStorage=(int[])surfaceBuffer.getRawStorage();
		final	int	dstStride=surfaceBuffer.getStorageStride();

		final	int[]	maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final	int	maskStride=maskImage.getWidth();

		// Get painting clip.
		Region	dstClip=dstClipOnSurface;
		// A null clip means the whole drawable extent.
		if(dstClip==null) {
			dstClip=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		int	sx=srcX;
		int	sy=srcY;
		int	dx=dstX;
		int	dy=dstY;

		// Negative source offsets shift the destination by the same amount, so the footprint
		// starts at source column or row 0.
		if(sx<0) {
			dx-=sx;
			sx=0;
		}

		if(sy<0) {
			dy-=sy;
			sy=0;
		}

		// Only the source's size and surface translation are used here; its pixel storage is not
		// read.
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

			// Boxes that miss the footprint end up empty, and their loops do not run.
			if(bx1<sx+ox)	bx1=sx+ox;
			if(by1<sy+oy)	by1=sy+oy;

			if(bx2>sxe+ox)	bx2=sxe+ox;
			if(by2>sye+oy)	by2=sye+oy;

			for(int y=by1;y<by2;y++) { int ix=y*dstStride+bx1; int mix=(y-dy)*maskStride+(bx1-dx);
				for(int x=bx1;x<bx2;x++,ix++,mix++) {
					final	int	mv=maskRawStorage[mix];

					// Storing 0 clears all three channels and the top byte.
					dstRawStorage[ix]=0;
				}
			}
		}
	}
}
