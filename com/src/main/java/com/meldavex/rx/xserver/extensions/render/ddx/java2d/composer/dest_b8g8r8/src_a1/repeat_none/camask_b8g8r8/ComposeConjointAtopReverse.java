/*
 * Darkens a packed b8g8r8 destination in place, using a one-bit source and a per-channel mask. For
 * each pixel inside both the clip boxes and the source's footprint, each channel is multiplied by
 * the source bit times the matching mask channel, then divided by 255. compose first gathers the
 * three int arrays and strides, then settles the clip and folds negative source offsets into the
 * destination position. It then walks each clip box row by row.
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

/**
 * Composer for a b8g8r8 destination with a per-channel mask. The destination factor is the source
 * bit times the mask channel.
 */
public	class	ComposeConjointAtopReverse implements IComposer {
	/**
	 * Mask whose red, green and blue sit in the low, middle and high bytes of each int, matching
	 * the destination layout.
	 */
	private final	BufferedImage	maskImage;

	public	ComposeConjointAtopReverse(final BufferedImage maskImage) {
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
		// Source rows are packed one bit per pixel, so shifting the stride (in ints) left by 5
		// gives a row length in bits, and six below becomes a flat bit index.
		final	int	srcStride=srcBuffer.getStorageStride()<<5;

		// The mask is indexed from the adjusted destination origin at one int per pixel, so it
		// must cover the painted area.
		final	int[]	maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final	int	maskStride=maskImage.getWidth();

		// Get painting clip.
		Region	dstClip=dstClipOnSurface;
		// With no clip given, the whole drawable extent is painted.
		if(dstClip==null) {
			dstClip=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		int	sx=srcX;
		int	sy=srcY;
		int	dx=dstX;
		int	dy=dstY;

		// A negative source offset moves the destination by the same amount so painting starts at
		// source column 0; for example srcX=-3 and dstX=10 give sx=0 and dx=13.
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

		// ox and oy map a destination point back to the source: source x is x-ox and source y is
		// y-oy.
		final int	ox=dx-sx;
		final int	oy=dy-sy;

		for(	Object o:dstClip)
		{
			final	Box	clipBox=(Box)o;

			int	bx1=clipBox.getX1();
			int	by1=clipBox.getY1();
			int	bx2=clipBox.getX2();
			int	by2=clipBox.getY2();

			// Trim each box to where the source lands: left and top to dx and dy, right and bottom
			// to the source end plus the offset.
			if(bx1<sx+ox)	bx1=sx+ox;
			if(by1<sy+oy)	by1=sy+oy;

			// A box wholly outside the footprint ends with bx1>=bx2 or by1>=by2, so its loops run
			// zero times.
			if(bx2>sxe+ox)	bx2=sxe+ox;
			if(by2>sye+oy)	by2=sye+oy;

			// dix and mix start at the row's first pixel and advance together, one int per pixel.
			for(int y=by1;y<by2;y++) { int dix=y*dstStride+bx1; int mix=(y-dy)*maskStride+(bx1-dx);
				for(int x=bx1;x<bx2;x++,dix++,mix++) {
					final	int	dv=dstRawStorage[dix];
					final	int	mv=maskRawStorage[mix];
					// The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
					final	int	six=(y-oy)*srcStride+(x-ox);
					final	int	sv=(srcRawStorage[six>>5]>>>(31-(six&0x1F)))&1;

					final	int	fa_div_r=(mv&0xFF);
					final	int	fa_div_g=(mv>>>8&0xFF);
					final	int	fa_div_b=(mv>>>16&0xFF);

					int	fa_r=fa_div_r==0?Integer.MAX_VALUE:(255*255)/fa_div_r;	// Yes - a divide.
					int	fa_g=fa_div_g==0?Integer.MAX_VALUE:(255*255)/fa_div_g;	// Yes - a divide.
					int	fa_b=fa_div_b==0?Integer.MAX_VALUE:(255*255)/fa_div_b;	// Yes - a divide.

					fa_r=fa_r>255?0:(255-fa_r); fa_g=fa_g>255?0:(255-fa_g); fa_b=fa_b>255?0:(255-fa_b);

					final	int	fb_div=255;

					// fb_div cancels out, so each factor is the mask channel under a set bit and 0
					// under a clear one.
					int	fb_r=(fb_div*sv*(mv&0xFF))/fb_div;
					int	fb_g=(fb_div*sv*(mv>>>8&0xFF))/fb_div;
					int	fb_b=(fb_div*sv*(mv>>>16&0xFF))/fb_div;

					fb_r=fb_r>255?255:fb_r; fb_g=fb_g>255?255:fb_g; fb_b=fb_b>255?255:fb_b;

					// Worked example for the rounding below: mask 128 over a set bit turns d=200
					// into (25600+127)/255 = 100.
					int	dr=(dv&0xFF);
					int	dg=(dv>>>8&0xFF);
					int	db=(dv>>>16&0xFF);

					// Rounded scaling: under a set source bit a mask of 255 keeps d, and 0 clears
					// it; a clear bit clears it.
					dr=(fb_r*dr+127)/255;
					dg=(fb_g*dg+127)/255;
					db=(fb_b*db+127)/255;

					// Repack with blue high and red low; the top byte is written as 0.
					dstRawStorage[dix]=db<<16|dg<<8|dr;
				}
			}
		}
	}
}
