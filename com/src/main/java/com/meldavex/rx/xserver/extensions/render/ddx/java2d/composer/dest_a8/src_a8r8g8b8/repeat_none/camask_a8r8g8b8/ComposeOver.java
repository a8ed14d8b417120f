/*
 * Composites a source picture's alpha over an 8-bit destination alpha surface, with a mask image's
 * alpha controlling how much of the old destination survives. compose resolves the raw destination
 * bytes, source ints and mask ints, and moves negative source offsets onto the destination. It
 * clips each destination clip box to the mapped source rectangle and walks three indices in step
 * across each row. Each result is the source alpha plus the destination weighted by the mask
 * complement, rounded and capped at 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * The output buffer is of type: byte
 * The source buffer is of type: int
 * The masked buffer is of type: int
 */
public class ComposeOver implements IComposer
{
	/**
	 * Mask image; compose reads its pixels as ints, with the width as row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeOver(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture,
							   Picture dstPicture,
							   Region dstClipOnSurface,
							   int srcX, int srcY,
							   int dstX, int dstY)
	{
		final IDDXDrawable dstDDXDrawable=dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcDDXDrawable=srcPicture.getDrawable().getDDXDrawable();

		//Get the source and destination raw storage and strides
		final ISurfaceBuffer dstBuffer=dstDDXDrawable.getBuffer();
		final byte[] dst=(byte[])dstBuffer.getRawStorage();
		final int dstStride=dstBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer=srcDDXDrawable.getBuffer();
		final int[] src=(int[])srcBuffer.getRawStorage();
		final int srcStride=srcBuffer.getStorageStride();

		// Prepare a local reference to the mask image data
		final int[] mask=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride=maskImage.getWidth();
		
		if(dstClipOnSurface==null)
		{
			dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if(srcX<0)
		{
			dstX-=srcX;
			srcX=0;
		}
		if(srcY<0)
		{
			dstY-=srcY;
			srcY=0;
		}
		
		final Point srcTranslation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		final int srcMaxWidth=srcPicture.getDrawable().getWidth()+srcTranslation.x;
		final int srcMaxHeight=srcPicture.getDrawable().getHeight()+srcTranslation.y;
		
		int srcix, dstix, maskix, dx1, dy1, dx2, dy2, x, y, sv, mv, dv, da, fbA;
		// Offsets from source to destination coordinates: a source pixel (sx,sy) lands on
		// (sx+toDestX, sy+toDestY).
		final int toDestX=dstX-srcX;
		final int toDestY=dstY-srcY;
		
		for(Box box: dstClipOnSurface)
		{
			dx1=box.getX1();
			dy1=box.getY1();
			dx2=box.getX2();
			dy2=box.getY2();
			
			if(dx1<(srcX+toDestX))
			{
				dx1=(srcX+toDestX);
			}
			if(dy1<(srcY+toDestY))
			{
				dy1=(srcY+toDestY);
			}
			
			if(dx2>(srcMaxWidth+toDestX))
			{
				dx2=(srcMaxWidth+toDestX);
			}
			if(dy2>(srcMaxHeight+toDestY))
			{
				dy2=(srcMaxHeight+toDestY);
			}
						
			for(y=dy1; y<dy2; ++y)
			{
				// The source index undoes that offset while the mask index counts from dstX and
				// dstY, so the two grids differ by srcX and srcY.
				srcix=((y-toDestY)*srcStride)+(dx1-toDestX);
				dstix=(y*dstStride)+(dx1);
				maskix=((y-dstY)*maskStride)+(dx1-dstX);
				
				for(x=dx1; x<dx2; ++x, ++srcix, ++dstix, ++maskix)
				{
					sv=src[srcix];
					// Bytes sign-extend on read, hence the 0xFF mask wherever dv is used.
					dv=dst[dstix];
					mv=mask[maskix];
					fbA=255-(mv>>>24);
					// Example: source alpha 100, d=200, ma=128 gives fbA=127 and
					// (25500+25400+127)/255=200. Full source and destination alpha with ma=0 reach
					// 510, which the clamp cuts to 255.
					da=((255*(sv>>>24))+((dv&0xFF)*fbA)+127)/255;
					
					if(da>255)
					{
						da=255;
					}
					dst[dstix]=(byte)da;
				}
			}
		}
	}
}
