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
public class ComposeDisjointAtopReverse implements IComposer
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
	public ComposeDisjointAtopReverse(BufferedImage maskImage)
	{
		// The image is held by reference, and getData copies its pixels on every compose call.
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
		// The unsigned shift gives 0 or 1 from the single repeated source pixel. A signed shift
		// would give -1.
		final int sv = (srcRawStorage[0] >>> 31); // top bit of the single repeated source pixel
		
		int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask width doubles as the stride, which assumes packed int rows.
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
				// Mask coordinates are offset by (dstX, dstY) from surface coordinates.
				int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				for (  int x = dx1; x < dx2 ; ++x, ++dstix, ++maskix  )
				{
					byte dv 				= dstRawStorage[dstix];
					int mv  				= maskRawStorage[maskix];
					int da;

					///////////////////////////////////////////////////
					// FbGen(Fb, 0, Fa, MASK, cDisjointAtopReverse);
					//   source a is Dest in uint8 format
					//   dest a is Src in uint8 format
					
					final int faDivA = 0xFF;
					// (255-dv)*255/255 equals 255-dv, which is never more than 255.
					int faA          = (((0xFF - (dv & 0xFF)) * 0xFF)/faDivA);
					// Since faA never exceeds 255, this leaves 255-dv. An overflow would clamp to
					// 255, not to 0 as fbA does below.
					faA = faA>0xFF ? 0xFF: faA;
					final int fbDiv  = (dv & 0xFF);
					// fbA is MAX_VALUE when dv==0; otherwise 0 for a set bit and at least 255 for a
					// clear bit.
					int fbA          = (fbDiv==0) ? Integer.MAX_VALUE : ((0xFF - sv * 0xFF) * 0xFF)/fbDiv;
					// This maps dv==0 and a clear bit to fbA=0, and a set bit over any other dv to 255.
					fbA = fbA>0xFF ? 0: 255-fbA;
					// For sv=0 and dv=100: 127/255=0, so the destination is cleared. For
					// sv=1 and dv=100: (39525+25500+127)/255=255. For sv=1 and dv=0:
					// (65025+127)/255=255.
					da  = (((sv * 0xFF) * faA +((dv & 0xFF)* fbA) + 0x7F) / 0xFF);
					// The sum can reach 65152, which gives 255. The clamp keeps the byte cast from
					// wrapping.
					da = da > 0xFF ? 0xFF : da;
					///////////////////////////////////////////////////
					dstRawStorage[dstix] = ((byte)(da));
				}
			}
		}//for ( int y = dy1 ; y < dy2 ; ++y)
	}
}
