/*
 * Saturating composite of a source picture's alpha into an 8-bit destination alpha surface. The
 * destination is kept in full, and the source is added only as far as the room left (255-d),
 * divided by the mask alpha, allows, capped at 255. compose maps source and mask onto the
 * destination, clips each destination clip box to the source rectangle, and updates each covered
 * byte in place.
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
public class ComposeSaturate implements IComposer
{
	/**
	 * Mask read as a DataBufferInt-backed int array; a different raster type makes compose throw
	 * ClassCastException.
	 */
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage)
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
		
		// Moving a negative source offset onto the destination leaves toDestX and toDestY as they
		// were; only the start of the clipped area and the mask origin move.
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
		
		int srcix, dstix, maskix, dx1, dy1, dx2, dy2, x, y, sv, mv, dv, da, faA, faDivA;
		final int toDestX=dstX-srcX;
		final int toDestY=dstY-srcY;
		
		for(Box box: dstClipOnSurface)
		{
			dx1=box.getX1();
			dy1=box.getY1();
			dx2=box.getX2();
			dy2=box.getY2();
			
			// Boxes are narrowed to the source rectangle in destination space; an empty result
			// makes the row loops skip the box.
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
				srcix=((y-toDestY)*srcStride)+(dx1-toDestX);
				dstix=(y*dstStride)+(dx1);
				maskix=((y-dstY)*maskStride)+(dx1-dstX);
				
				for(x=dx1; x<dx2; ++x, ++srcix, ++dstix, ++maskix)
				{
					sv=src[srcix];
					dv=dst[dstix];
					mv=mask[maskix];
					faDivA=(mv>>>24);
					// Clamping faA before the multiply keeps the MAX_VALUE case from overflowing;
					// e.g. d=100, ma=255 gives 255*155/255=155.
					faA=faDivA==0 ? Integer.MAX_VALUE : (255*(255-(dv&0xFF))/faDivA);
					if(faA>255)
					{
						faA=255;
					}
					// Example: source alpha 80 with faA=155 and d=100 gives
					// (12400+25500+127)/255=149; larger sums are cut to 255 below.
					da=((sv>>>24)*faA+(255*(dv&0xFF))+127)/255;
					
					if(da>255)
					{
						da=255;
					}
					dst[dstix]=(byte)(da);
				}
			}
		}
	}
}
