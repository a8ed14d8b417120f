/*
 * Brightens only the alpha of a 32-bit destination surface, using one source bit and a per-channel
 * mask, while each colour byte is written back unchanged. compose fetches the destination int
 * array and stride, takes sv from the first source int and reads the mask held since construction.
 * It then walks each clip box row by row and rewrites every destination int in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer
{
	//---------------------------------------------------------------------------------------------------------------------------------
	private final BufferedImage maskImage;
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	public ComposeSaturate(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}//constructor()
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
	    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
	    
	    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	    int dstStride = surfaceBuffer.getStorageStride();
	    
	    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // sv is bit 31 of the first source int, so 0 or 1, and no other source pixel is read. With
        // it clear the source term drops out, and (Ad*255 + 127) / 255 leaves alpha at Ad.
        int sv = srcRawStorage[0] >>> 31;
        
        int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        // Mask width serves as its stride, so mask rows are read as packed.
        int maskStride = this.maskImage.getWidth();
	    
		//Setup the clip region if necessary
		if(dstClipOnSurface == null) {
			// A null clip means the whole drawable extent is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}//if(dstClipOnSurface == null)
		
		int x, y;
		int dv, mv, faDivA, faDivR, faDivG, faDivB, da, dr, dg, db;
		int dix, maskix, faA, faR, faG, faB;
			
		for(Box box:dstClipOnSurface)
		{
		    int dx1 = box.getX1();
	        int dy1 = box.getY1();
	        int dx2 = box.getX2();
	        int dy2 = box.getY2(); 
			
			for(y=dy1; y<dy2; ++y)
			{
				dix    = (y * dstStride) + dx1;
				// The mask origin sits at (dstX, dstY), so mask pixel (x - dstX, y - dstY) pairs
				// with destination pixel (x, y).
				maskix = ((y-dstY) * maskStride) + (dx1-dstX);
				
				for(x=dx1; x<dx2; x++, dix++, maskix++)
				{
					dv = dstRawStorage[dix];
					mv = maskRawStorage[maskix];
					
					faDivA = mv >>> 24;
					faDivR = (mv >>> 16) & 0xff;
					faDivG = (mv >>>  8) & 0xff;
					faDivB = (mv       ) & 0xff;
					
					// Mask channels are read as alpha, red, green and blue from the top byte down.
					// A zero channel yields MAX_VALUE, which the clamp below cuts to 255 before
					// any multiply.
					faA = (faDivA==0)?Integer.MAX_VALUE:(((0xff - (dv>>>24))*0xff)/faDivA);
					faR = (faDivR==0)?Integer.MAX_VALUE:(((0xff - (dv>>>24))*0xff)/faDivR);
					faG = (faDivG==0)?Integer.MAX_VALUE:(((0xff - (dv>>>24))*0xff)/faDivG);
					faB = (faDivB==0)?Integer.MAX_VALUE:(((0xff - (dv>>>24))*0xff)/faDivB);
					
					// E.g. Ad 100, mask alpha 50: faA = 39525/50 = 790, clamped to 255, and da =
					// (12750 + 25500 + 127) / 255 = 150; mask alpha 200 gives faA 197 and da 255.
					faA = (faA > 0xff)?0xff:faA;
					faR = (faR > 0xff)?0xff:faR;
					faG = (faG > 0xff)?0xff:faG;
					faB = (faB > 0xff)?0xff:faB;
					
					// The source term is scaled by the mask alpha and rounded: da =
					// sv*maskA*faA/255 + Ad, capped at 255.
					da  = (((sv*faDivA*faA    ) + ((dv>>>24)*0xff)   + 0x7f) / 0xff); da = (da > 0xff)?0xff:da;
					dr  = (dv>>>16) & 0xFF;
					dg  = (dv>>> 8) & 0xFF;
					db  = (dv     ) & 0xFF;
					dstRawStorage[dix]  = (da<<24) | (dr<<16) | (dg<<8) | db;
				}//for(x)
			}//for(y)
		}//for()
	}//compose()

}//class ComposeSaturate
