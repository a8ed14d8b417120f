/*
 * Scales each byte of an 8-bit destination alpha surface by the alpha of the matching mask pixel,
 * rounding to nearest. compose walks every destination clip box row by row and writes the results
 * in place. No source pixel is read, yet the source offsets, width, height and surface translation
 * still limit the area written. A negative source offset also moves the mask origin.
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
public class ComposeInReverse implements IComposer
{
	/**
	 * Mask accessed as packed ints; its width is taken as the row stride.
	 */
	private final BufferedImage maskImage;
	
	public ComposeInReverse(BufferedImage maskImage)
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

		//Get the destination raw storage and stride
		final ISurfaceBuffer dstBuffer=dstDDXDrawable.getBuffer();
		final byte[] dst=(byte[])dstBuffer.getRawStorage();
		final int dstStride=dstBuffer.getStorageStride();

		// Prepare a local reference to the mask image data
		final int[] mask=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride=maskImage.getWidth();
		
		// A null clip stands for the drawable's full extents.
		if(dstClipOnSurface==null)
		{
			dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Example: srcY=-4, dstY=0 becomes srcY=0, dstY=4, so rows 0 to 3 are skipped and mask row
		// 0 maps to destination row 4.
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
		
		int dstix, maskix, dx1, dy1, dx2, dy2, x, y, mv, dv, da, fbA;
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
			
			// Example: source width 50, translation 0, srcX=10, dstX=20 gives toDestX=10, so
			// columns end before 60.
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
				dstix=(y*dstStride)+(dx1);
				maskix=((y-dstY)*maskStride)+(dx1-dstX);
				
				for(x=dx1; x<dx2; ++x, ++dstix, ++maskix)
				{
					dv=dst[dstix];
					mv=mask[maskix];
					fbA=(mv>>>24);
					// Rounded d*ma/255: d=200, ma=128 gives 25727/255=100. The largest possible
					// result is 255, so no clamp is needed.
					da=((dv&0xFF)*fbA+127)/255;
					
					dst[dstix]=(byte)da;
				}
			}
		}
	}
}
