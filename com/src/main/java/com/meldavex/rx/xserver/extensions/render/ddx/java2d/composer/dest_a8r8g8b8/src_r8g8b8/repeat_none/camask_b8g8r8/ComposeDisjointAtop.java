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
 * Container for Porter-Duff operator Disjoint Atop on architecture dest_a8r8g8b8 src_r8g8b8 repeat_none camask_b8g8r8.
 * 
 * The order of compose operation is destination - a8r8g8b8, source - r8g8b8, mask - b8g8r8.
 */
public class ComposeDisjointAtop implements IComposer{

	/**
	 * The mask image
	 */
	private final BufferedImage maskImage;
	

	
	public ComposeDisjointAtop(final BufferedImage maskImage){
		this.maskImage = maskImage;
	}
	
	
	
	/**
	 * Writes the disjoint atop of source and destination through the per-channel mask into the
	 * destination in place. The source has no alpha byte and counts as 255.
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
		// The cast needs an int-packed mask, or it throws ClassCastException. The width serves as
		// the stride, so rows must be unpadded.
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
			// example, srcX=-1 and dstX=0 become srcX=0 and dstX=1.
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
		int fbDiv,fbA,fbR,fbG,fbB;
		int da,dr,dg,db;
		//Shift of underlying coordinates fo make source to destination
		int srcix;
		// Adding this offset to a source coordinate gives the destination coordinate. The clamps
		// below keep dx1 and dy1 at or above dstX and dstY.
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
				// Mask pixel (0,0) lies under destination (dstX, dstY), independent of the clip
				// box.
				maskix = (y - dstY)*maskStride + (dx1-dstX);
				x    = dx1;
				while(x<dx2){
			
					sv    = srcRawStorage[srcix];
					dv    = dstRawStorage[pixix];
					mv    = maskRawStorage[maskix];
					//
					// Disjoint Atop Operator processing.
					// f(a)=max(0,1-(1-Da)/Ma)
					// f(b)=min(1,(1-Ma)/Da)
					faDivA = 255;
					faDivR = mv&0x000000ff; 
					faDivG = (mv>>>8)&0x000000ff; 
					faDivB = (mv>>>16)&0x000000ff;
					faA = 255*(255-(dv>>>24))/255;
					// The low mask byte is red, bits 8-15 green and bits 16-23 blue. A zero mask
					// channel gives factor 0. faA starts as 255-Da and becomes Da. For Da=128 and
					// mask red 255, 255*127/255=127, giving factor 128.
					faR = faDivR==0?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivR;
					faG = faDivG==0?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivG;
					faB = faDivB==0?Integer.MAX_VALUE:255*(255-(dv>>>24))/faDivB;
					faA = faA > 0x000000ff?0:0x000000ff-faA;
					faR = faR > 0x000000ff?0:0x000000ff-faR;
					faG = faG > 0x000000ff?0:0x000000ff-faG;
					faB = faB > 0x000000ff?0:0x000000ff-faB;
					
					// Unlike the f(a) ratios, MAX_VALUE here is clamped up to 255, so Da=0 yields
					// factor 1. For Da=128 and mask red 64, 255*191/128=380, which clamps to 255.
					fbDiv = dv>>>24;
					fbA     = fbDiv==0?Integer.MAX_VALUE:0/fbDiv;
					fbR     = fbDiv==0?Integer.MAX_VALUE:255*(255-(mv&0x000000ff))/fbDiv;//f(b) 255*(255-Sa*Ma)/Da;
					fbG     = fbDiv==0?Integer.MAX_VALUE:255*(255-((mv>>>8)&0x000000ff))/fbDiv;
					fbB     = fbDiv==0?Integer.MAX_VALUE:255*(255-((mv>>>16)&0x000000ff))/fbDiv;
					
					//
					// f(b)=min(1,(1-Sa*Ma)/Da) must be max up to 0x000000ff
					fbA=fbA>0x000000ff?0x000000ff:fbA;
					fbR=fbR>0x000000ff?0x000000ff:fbR;
					fbG=fbG>0x000000ff?0x000000ff:fbG;
					fbB=fbB>0x000000ff?0x000000ff:fbB;
					
					//Compute alpha
					da   = (255*faA+(dv>>>24)*fbA+127)/255;
					if(da>255){da=255;}
					
					//Compute red
					dr = (((((sv>>>16)&0x000000ff)*(mv&0x000000ff)+127)/255)*faR+((dv>>>16)&0x000000ff)*fbR+127)/255;
					if(dr>255){dr=255;}
					
					//Compute green
					dg = (((((sv>>>8)&0x000000ff)*((mv>>>8)&0x000000ff)+127)/255)*faG+((dv>>>8)&0x000000ff)*fbG+127)/255;
					if(dg>255){dg=255;}
					
					//Compute blue
					db = ((((sv&0x000000ff)*((mv>>>16)&0x000000ff)+127)/255)*faB+(dv&0x000000ff)*fbB+127)/255;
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
	}
}
