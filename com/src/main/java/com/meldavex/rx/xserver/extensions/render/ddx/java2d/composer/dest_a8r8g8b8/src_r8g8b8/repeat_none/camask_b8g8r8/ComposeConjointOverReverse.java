package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Container for Porter-Duff operator ComposeConjointOverReverse on architecture dest_a8r8g8b8 src_r8g8b8 repeat_none camask_b8g8r8.
 * 
 * The order of compose operation is destination - a8r8g8b8, source - r8g8b8, mask - b8g8r8
 */
public class ComposeConjointOverReverse implements IComposer{
	
	/**
	 * The mask image
	 */
	private final BufferedImage maskImage;
	
	
	/**
	 * 
	 * @param maskImage the mask image
	 */
	public ComposeConjointOverReverse(final BufferedImage maskImage){
		this.maskImage = maskImage;
		
	}
	
	
	
	
	
	
	
	/**
	 * Blends the source under the destination through the per-channel mask, writing the
	 * destination in place. The destination factor is always 1 (255), and the source factor comes
	 * from the destination alpha and mask.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		//
		// Get buffers from source and destination pictures
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage=(int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		
		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();
		
		final BufferedImage mImage = maskImage;
		// The cast needs an int-packed mask, or it throws ClassCastException. Using the width as
		// the stride assumes mask rows carry no padding.
		final int[] maskRawStorage = ((DataBufferInt)mImage.getData().getDataBuffer()).getData();
		final int maskStride = mImage.getWidth();//strideOnPixels
		
		//
		// If dstClipOnSurface == null, it means that it is clip along whole surface.
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}//if
		
		//
		// If source x or y is negative, offert must be calculated.
		// The destination x and y must be shifted.
		if(srcX < 0){
			// Shifting both origins equally keeps source and destination pixels paired. For
			// example, srcX=-2 and dstX=5 become srcX=0 and dstX=7.
			dstX -= srcX;//dstX = dstX + (-srcX);
			srcX = 0;
		}//if
		
		if(srcY < 0){
			dstY -= srcY;//dstY = dstY + (-srcY);
			srcY = 0;
		}//if
		
		int pixix;
		final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		//
		// Get boundaries of source surface when taking into account offset on source.
		final int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
		final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		//
		// All necessary components declared out of the source cycle
		int dx1,dy1,dx2,dy2;
		int x,y;
		int sv,dv;
		int mv; 
		int faDivA,faDivR,faDivG,faDivB,faA,faR,faG,faB; 
		int da,dr,dg,db;
		//Shift of underlying coordinates fo make source to destination
		int srcix;
		// Adding this offset to a source coordinate gives the destination coordinate. The clamps
		// below keep dx1 at or above dstX, so source and mask columns stay non-negative.
		final int toDestX = dstX-srcX;
		final int toDestY = dstY-srcY;
		
		int maskix;
		
		//--- Source cycle
		for(Box box : dstClipOnSurface){
			//
			//Extract cliping box coordinates
			dx1 = box.getX1();
			dy1 = box.getY1();
			dx2 = box.getX2();
			dy2 = box.getY2();
			
			//Compute intersection with source
			if(dx1<srcX+toDestX){dx1 = srcX+toDestX;}
			if(dy1<srcY+toDestY){dy1 = srcY+toDestY;}
			if(dx2>srcX2+toDestX){dx2 = srcX2+toDestX;}
			if(dy2>srcY2+toDestY){dy2 = srcY2+toDestY;}
			
			y = dy1;
			while(y<dy2){
				srcix  = (y-toDestY)*srcStride  + (dx1-toDestX);
				pixix = y*dstStride + dx1;
				// The mask is indexed from the operation's destination origin, not from the clip
				// box.
				maskix = (y - dstY)*maskStride + (dx1-dstX);
				x    = dx1;
				while(x<dx2){
					sv    = srcRawStorage[srcix];
					dv    = dstRawStorage[pixix];
					mv    = maskRawStorage[maskix];
					//
					faDivA = 255;
					faDivR = mv&0x000000ff; 
					faDivG = (mv>>>8)&0x000000ff; 
					faDivB = (mv>>>16)&0x000000ff;
					// This is simply Da; the step below turns it into 255-Da.
					faA = 255*(dv>>>24)/255;
					// The low mask byte feeds red, bits 8-15 green and bits 16-23 blue. A zero
					// mask channel gives MAX_VALUE, which becomes factor 0, so that source channel
					// adds nothing. For Da=64 and mask red 128, 255*64/128=127, giving factor 128.
					faR = faDivR==0?Integer.MAX_VALUE:255*(dv>>>24)/faDivR;
					faG = faDivG==0?Integer.MAX_VALUE:255*(dv>>>24)/faDivG;
					faB = faDivB==0?Integer.MAX_VALUE:255*(dv>>>24)/faDivB;
					
					//
					// f(a)=max(0,1-Da/Ma) scaled to 0..255
					// because all values are byte.
					faA = faA > 0x000000ff?0:0x000000ff-faA;
					faR = faR > 0x000000ff?0:0x000000ff-faR;
					faG = faG > 0x000000ff?0:0x000000ff-faG;
					faB = faB > 0x000000ff?0:0x000000ff-faB;
					
					//Compute alpha
					da   = faA + (dv>>>24);
					if(da>255){da=255;}
					
					//Compute red
					dr = ((((sv>>>16)&0x000000ff)*(mv&0x000000ff)+127)/255)*faR+255*((dv>>>16)&0x000000ff);
					// Adding 127 rounds to nearest. The clamp keeps the channel in a byte when
					// both products are large, for example 255*255+255*255.
					dr = (dr +127)/255;
					if(dr>255){dr=255;}
					
					//Compute green
					dg = ((((sv>>>8)&0x000000ff)*((mv>>>8)&0x000000ff)+127)/255)*faG+255*((dv>>>8)&0x000000ff);
					dg = (dg +127)/255;
					if(dg>255){dg=255;}
					
					//Compute blue
					db = (((sv&0x000000ff)*((mv>>>16)&0x000000ff)+127)/255)*faB+255*(dv&0x000000ff);
					db = (db +127)/255;
					if(db>255){db=255;}
					

					
					dstRawStorage[pixix] = (da<<24) | (dr<<16) | (dg<<8) | (db); 
					
					x++;
					srcix++;
					pixix++;
					maskix++;
				}//while
				y++;
			}//while
		}//for
	}//compose
	
}
