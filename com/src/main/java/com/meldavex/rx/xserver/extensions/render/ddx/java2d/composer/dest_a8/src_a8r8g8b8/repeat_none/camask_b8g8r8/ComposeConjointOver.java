/*
 * Composes an ARGB source over a destination holding one alpha byte per pixel: the result is
 * source alpha plus destination alpha times max(1 - source/destination, 0), capped at 255. It
 * reads the raw arrays of both drawables and the mask, and moves a negative source origin onto the
 * destination. It then cuts each destination clip box to where the source lands and rewrites its
 * pixels in place, row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOver implements IComposer{

	/**
	 * Mask read as an int array on each call; it must be backed by DataBufferInt or the cast below
	 * throws ClassCastException.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// Setup the basics
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage must be a byte array and source storage an int array; otherwise
        // these casts throw ClassCastException.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        
        int srcStride =  srcBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Negative source origins are folded into the destination origin: srcY -2 with dstY 5
        // becomes srcY 0 with dstY 7.
        if(srcX<0){
        	dstX -= srcX;
        	srcX = 0;
        }
        
        if(srcY<0){
        	dstY -= srcY;
        	srcY = 0;
        }

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		// Source right and bottom edges including the surface translation; they bound each box
		// below.
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
		
        // Go through the components
		for(Box box:dstClipOnSurface){
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			// Are we out of allowed bounds?
			{
				// A box clamped to nothing leaves dx1 >= dx2 or dy1 >= dy2, so the loops skip it.
				if (dx1 < srcX+toDestX){
					dx1 = srcX+toDestX;
				}
				if (dy1 < srcY+toDestY){
					dy1 = srcY+toDestY;
				}
				if (dx2 > srcX2+toDestX){
					dx2 = srcX2+toDestX;
				}
				if (dy2 > srcY2+toDestY){
					dy2 = srcY2+toDestY;
				}
			}
			
			// Loop through the selected area and compose the source and destination pictures
			for(int y=dy1; y<dy2; y++){
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
	            for(int x=dx1;x<dx2;x++){
	            	// Get the pixel values
	            	int sv = srcRawStorage[srcix];

	            	// The signed byte is masked with 255 where used, so 0xC8 counts as 200, not
	            	// -56.
	            	int dv = dstRawStorage[dstix];
	            	
	            	int mv = maskRawStorage[maskix];

                	// Do the ratios
	            	
	            	int fbDiv = (255 & dv)==0?Integer.MAX_VALUE:255*(sv >>> 24)/(255 & dv);
	        		// A zero alpha maps to Integer.MAX_VALUE and then to 0. Source 255 over alpha 200 gives
	        		// 65025/200 = 325, over 255, so fbA is 0.
	        		int fbA = fbDiv;
	        		if(fbA>255){
	        			fbA = 0;
	        		}else{
	        			fbA = 255 - fbA;
	        		}
	            	
	            	// Do the operation and clamp the value
	            	int da = ((((sv >>> 24) * 255) + ((255 & dv) * fbA)) + 127)/255;
	            	// The cap keeps the value within a byte before the narrowing cast. With
	            	// destination alpha 0, fbA is 0 and source alpha 77 gives (19635+127)/255 =
	            	// 77; source 100 over 200 gives fbA 128 and (25500+25600+127)/255 = 200.
	            	if(da>255){
	            		da = 255;
	            	}
		            
		            // Set the pixel value
	                dstRawStorage[dstix] = (byte)da;

	            	srcix++;
	            	dstix++;
	            	maskix++;
	            }
			}
		}
	}

}
