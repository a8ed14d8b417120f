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
public class ComposeConjointOutReverse implements IComposer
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
	public ComposeConjointOutReverse(BufferedImage maskImage)
	{
		// The image is held by reference, so its pixels are read afresh on each compose call.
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
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();		
		// The destination holds one alpha byte per pixel. The cast throws ClassCastException for
		// any other storage type.
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		int[] srcRawStorage          = (int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		// BufferedImage.getData returns a copy, so this array is only read. The cast fails unless
		// the mask is backed by ints.
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Using the width as the row stride assumes mask rows are packed with no padding.
		int maskStride        = maskImage.getWidth();
		
		// A null clip means the whole drawable is composed.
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
				// The mask is anchored at (dstX, dstY). For example, y=12, dstY=10, width 64,
				// dx1=5 and dstX=3 give 2*64+2=130.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cOutReverse);  
					//   dest a  is Src in uint8 format
					//   source a is Dest in uint8 format
					///////////////////////////////////////////////////
					// Computes Fb.
					final int fbDiv  = (dv & 0xFF);
					// The zero check avoids dividing by zero, and the next line turns MAX_VALUE
					// into 0. With a set source bit the quotient is 255 for dv=255 and 508 for
					// dv=128, so fbA ends at 0; with a clear bit it ends at 255.
					int fbA          = (fbDiv==0) ? Integer.MAX_VALUE : ((sv * 0xFF)*0xFF)/fbDiv;
					// computes  FbGen(Fb, 0, Fa, MASK, cOutReverse);
					fbA = fbA>0xFF ? 0: 255-fbA;
					// Adding 0x7F rounds the division by 255 to nearest: 200*128+127=25727, and
					// 25727/255=100.
					da  = (((((dv & 0xFF))* fbA) + 0x7F) / 0xFF);
					///////////////////////////////////////////////////
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
