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
public class ComposeDisjointAtop implements IComposer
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
	public ComposeDisjointAtop(BufferedImage maskImage)
	{
		// The image is held by reference and read afresh on each compose call.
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
		int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
		// The unsigned shift yields 0 or 1 from element 0, the one repeated source pixel.
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Width is used as the stride, so the mask rows must be unpadded ints.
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
				// The mask origin sits at (dstX, dstY). A row above dstY gives a negative index.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cDisjointAtop);
					//   dest a is Src in uint8 format
					//   source a is Dest in uint8 format
					final int faDivA = 0xFF;
					// (255-dv)*255/255 is 255-dv, and the next line flips it back, leaving faA
					// equal to dv.
					int faA          = (((0xFF - (dv & 0xFF)) * 0xFF)/faDivA);
					faA = faA>0xFF ? 0: 255-faA;
					final int fbDiv  = (dv & 0xFF);
					// A set bit gives 0 for any dv>0 and a clear bit at least 255. When dv==0 the
					// division is skipped and fbA is MAX_VALUE.
					int fbA          = (fbDiv==0) ? Integer.MAX_VALUE : ((0xFF - sv * 0xFF) * 0xFF)/fbDiv;
					// Clamps to 255. With dv 0 fbA is multiplied by dv=0 and adds nothing.
					fbA = fbA>0xFF ? 0xFF: fbA;
					// The result is dv rounded. sv=1 and dv=100 give (25500+127)/255=100, and
					// sv=0 keeps dv the same way.
					da  = (((sv * 0xFF) * faA +((dv & 0xFF)* fbA) + 0x7F) / 0xFF);
					// This keeps da in byte range before the narrowing cast.
					da = da > 0xFF ? 0xFF : da;
					///////////////////////////////////////////////////
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
