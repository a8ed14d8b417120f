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
public class ComposeConjointOver implements IComposer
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
	public ComposeConjointOver(BufferedImage maskImage)
	{
		// The image is held by reference, and its pixels are read on every compose call.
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
		// The destination is one unsigned alpha byte per pixel, and the stride counts those bytes.
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer     = srcOwner.getBuffer();				
		// The source is a repeated 1x1 picture, so only element 0 is ever read.
		int[] srcRawStorage          = (int[])srcBuffer.getRawStorage();
		// The unsigned shift yields 0 or 1. A signed shift would give -1 for a set bit.
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		// getData copies the mask. The cast needs an int-backed image, and width is used as the
		// stride.
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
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
				// Mask coordinates are relative to (dstX, dstY). A clip box above or left of that
				// point would index before the start of the mask.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cOver);
					//   source a is the Dest in unint8 format
					//   dest a is the Src in unint8 format
					final int fbDiv  = (dv & 0xFF);
					// The dv==0 guard avoids dividing by zero. With a set source bit the quotient is at
					// least 255, so the next line leaves fbA at 0; with a clear bit fbA becomes 255.
					int fbA          = (fbDiv==0) ? Integer.MAX_VALUE : ((sv * 0xFF)*0xFF)/fbDiv;
					fbA = fbA>0xFF ? 0: 255-fbA;
					// sv=1 leaves fbA at 0 and gives (65025+127)/255=255; sv=0 gives fbA 255 and
					// keeps dv: (dv*255+127)/255=dv.
					da  = ((0xFF * (sv * 0xFF) +((dv & 0xFF)* fbA) + 0x7F) / 0xFF);
					// This keeps da within a byte, since 256 cast to byte would wrap to 0.
					da = da > 0xFF ? 0xFF : da;
					///////////////////////////////////////////////////
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
