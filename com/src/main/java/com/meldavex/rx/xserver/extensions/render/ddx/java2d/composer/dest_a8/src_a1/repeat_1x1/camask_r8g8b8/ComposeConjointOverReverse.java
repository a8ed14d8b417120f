package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
* Composer will do the composition for
* Precondition:
* Dest(Picture): Dest_a8
* Src(Picture): Src_a1, repeat(1x1) 
* Ops(Picture) : CA Mask Image
*/
public class ComposeConjointOverReverse implements IComposer
{
	////////////////////////////////////////////////////////////////////////////////
	// Class Data
	////////////////////////////////////////////////////////////////////////////////
	private final BufferedImage maskImage;
	
	////////////////////////////////////////////////////////////////////////////////
	// Constructor(s)
	////////////////////////////////////////////////////////////////////////////////
	/**
	* Constructs the composer object. This wrapper object will conform to 
    * IComposer interface and support the compose operation for Dest(Picture), Src(Picture), Ops(Picture)
	* @param maskImage The CA mask picture's image buffer. 
	*/
	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		// The image is held by reference and read on each compose call.
		this.maskImage = maskImage;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Instance method(s)
	////////////////////////////////////////////////////////////////////////////////

   /**
	*@see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, 
    *                            com.meldavex.rx.xserver.extensions.render.structures.Picture, 
    *                            com.meldavex.rx.xserver.dix.region.Region, int , int, int, int)
	*/
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();		
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer     = srcOwner.getBuffer();				
		// Only element 0 is read, because the source is a repeated 1x1 picture.
		int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
		// The unsigned shift yields 0 or 1, whereas a signed shift would give -1 for a set bit.
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Width serves as the stride, which assumes unpadded int rows in the mask.
		int maskStride        = maskImage.getWidth();
		
		if (dstClipOnSurface==null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface)
		{
			int dx1 =  box.getX1();
			int dy1 =  box.getY1();
			int dx2 =  box.getX2();
			int dy2 =  box.getY2();

			for ( int y = dy1 ; y < dy2 ; ++y)
			{
				int dstix = (y * dstStride) + dx1;
				// The mask is indexed relative to (dstX, dstY), while the destination is indexed
				// in surface coordinates.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cOverReverse);
					//   source a is the Dest in unint8 format
					//   dest a is the Src in unint8 format
					final int faDivA = 0xFF;
					// Multiplying by 255 and dividing by 255 leaves faA equal to dv.
					int faA          = ((dv & 0xFF) * 0xFF)/faDivA;
					// faA never exceeds 255 here, so this yields 255 - dv.
					faA = faA>0xFF ? 0: 255-faA;
					// For sv=1 and dv=100: (255*155 + 100*255 + 127)/255 = 65152/255 = 255. For
					// sv=0 the destination is kept: (25500+127)/255 = 100.
					da  = (((sv * 0xFF) * faA +((dv & 0xFF)* (0xFF)) + 0x7F) / 0xFF);
					// The largest possible sum is 65152, which gives 255. The clamp only guards
					// the byte cast against wrapping.
					da = da > 0xFF ? 0xFF : da;
					///////////////////////////////////////////////////
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
