package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes an 8-bit alpha source onto an 8-bit alpha destination in place, one byte per pixel.
 */
public class ComposeConjointXor implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte [] dstRawStorage= (byte[]) surfaceBuffer.getRawStorage();
		int dstStride=surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
		byte [] srcRawStorage  = (byte[]) srcBuffer.getRawStorage(); 
		int srcStride=srcBuffer.getStorageStride();

		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData(); 
		int maskStride = maskImage.getWidth();
		
		// A null clip stands for the whole destination drawable.
		if(dstClipOnSurface == null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents());			
		}
					
		if(srcX<0){
			dstX= dstX-srcX;
			srcX=0;
		}
		if(srcY<0){
			dstY= dstY-srcY;
			srcY=0;
		}
						
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2= srcPicture.getDrawable().getWidth()  + translation.x;
		int srcY2= srcPicture.getDrawable().getHeight() + translation.y;

		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;	
			
		for(Box box : dstClipOnSurface){

			// clip box (x1,y1,x2,y2)		
			int dx1= box.getX1();
			int dy1= box.getY1();
			int dx2= box.getX2();
			int dy2= box.getY2();

			if(dx1 < srcX + toDestX){dx1 = srcX + toDestX;}
			if(dy1 < srcY + toDestY){dy1 = srcY + toDestY;}
			if(dx2 > srcX2+ toDestX){dx2 = srcX2+ toDestX;}
			if(dy2 > srcY2+ toDestY){dy2 = srcY2+ toDestY;}
			
			// Combine ( s OP d ) and store in dst
			for(int y = dy1; y < dy2; y++){
				
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1; x < dx2; x++){

					// Java bytes are signed, so values are masked with 0xff before use: byte -56
					// reads as 200.
					byte sv= srcRawStorage[srcix];
					byte dv= dstRawStorage[dstix];
					
					int mv = maskRawStorage[maskix]; //TODO: crear un colorbyte
					
					// fa = 1 - d/s
					int faDivA= sv&0xff;
					int faA= faDivA == 0 ? Integer.MAX_VALUE : (255*(dv&0xff))/faDivA;
					
					// A quotient above 255 gives 0, else faA becomes 255 minus it.
					faA = faA > 255 ? 0 : 255 - faA; //clamp
					
					// fb = 1 - s/d, zero when out of range
					int fbDiv= (dv&0xff); 
					// The d == 0 guard avoids a division by zero. MAX_VALUE then takes the zero
					// branch below.
					int fbA=   fbDiv == 0 ? Integer.MAX_VALUE :  255*(sv&0xff)/fbDiv;
					
					// 255*s/d is at least 255 wherever s is at least d, so fbA comes out 0 there;
					// s 50 and d 100 give 127, so 128.
					fbA= fbA > 255 ? 0 : 255-fbA; //Clamp
					
					
					//s * faA + d * fbA 
					int da=  ( ( (sv&0xff)*faA ) 
							 + ( (dv&0xff)*fbA ) 
							  + 127)/255;

					// For s 200 and d 55 that is faA 185, fbA 0 and (37000+127)/255 = 145; the
					// clamp below keeps da within 255.
					if(da>255){ da = 255; }
					
					//store in Dst
					dstRawStorage[dstix] = (byte) da;

					//increment ptr's
					srcix++; dstix++; maskix++;
										
				}//X

			}//Y
			
		}//RegionExtent
		
		
		
	}

}
