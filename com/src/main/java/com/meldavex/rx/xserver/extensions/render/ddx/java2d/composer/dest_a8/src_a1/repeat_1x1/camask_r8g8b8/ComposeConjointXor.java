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
public class ComposeConjointXor implements IComposer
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
	public ComposeConjointXor(BufferedImage maskImage)
	{
		// The image is held by reference, and its pixels are copied out by getData on each call.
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
		// The destination is one alpha byte per pixel, with the stride counted in bytes.
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer     = srcOwner.getBuffer();				
		int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
		// The unsigned shift gives 0 or 1 from the one repeated source pixel. A signed shift would
		// give -1.
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// Using width as the stride assumes the mask rows are packed ints.
		int maskStride        = maskImage.getWidth();
		
		// A null clip means composing over the whole drawable.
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
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cXor);
					//   source a is the Dest in unint8 format
					//   dest a is the Src in unint8 format
					final int faDivA = 0xFF;
					// (dv*255)/255 is dv, so after the next line faA is 255 - dv.
					int faA          = ((dv & 0xFF) * 0xFF)/faDivA;				
					faA = faA>0xFF ? 0: 255-faA;
					
					final int fbDiv  = (dv & 0xFF);
					// Zero dv would divide by zero. With a set source bit the quotient is 255 for
					// dv=255 and exceeds 255 below that, so fbA ends at 0; with a clear bit it ends at 255.
					int fbA          = (fbDiv==0) ? Integer.MAX_VALUE : ((sv * 0xFF)*0xFF)/fbDiv;
					fbA = fbA>0xFF ? 0: 255-fbA;
					
					// sv=1 and dv=100 give (255*155 + 127)/255 = 155, and sv=1 over dv=255 gives 0.
					// sv=0 keeps dv.
					da  = (((sv * 0xFF) * faA +((dv & 0xFF)* fbA) + 0x7F) / 0xFF);
					///////////////////////////////////////////////////
					da = da > 0xFF ? 0xFF : da;
					// The clamp above keeps da in 0..255, so the narrowing cast does not wrap.
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
