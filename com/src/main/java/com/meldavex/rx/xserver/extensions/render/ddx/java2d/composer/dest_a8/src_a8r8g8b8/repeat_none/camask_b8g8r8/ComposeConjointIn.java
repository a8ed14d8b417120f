/*
 * Composes an ARGB source into a destination holding one alpha byte per pixel, writing source
 * alpha times min(destination alpha / source alpha, 1). It reads the raw arrays of both drawables
 * and the mask, and moves a negative source origin onto the destination. It then cuts each
 * destination clip box to where the source lands and rewrites every pixel of that box in place,
 * row by row.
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

public class ComposeConjointIn implements IComposer{

	private final BufferedImage maskImage;

	public ComposeConjointIn(BufferedImage maskImage) {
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
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        
        int srcStride =  srcBuffer.getStorageStride();
        
        // The mask raster must be backed by a DataBufferInt, or this cast throws
        // ClassCastException; the image width serves as the mask row stride.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the destination drawable's whole extents are composed.
        if(dstClipOnSurface==null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin shifts the destination by the same amount, so srcX -3 with dstX
        // 10 becomes srcX 0 with dstX 13, and toDestX below is 13.
        if(srcX<0){
        	dstX -= srcX;
        	srcX = 0;
        }
        
        if(srcY<0){
        	dstY -= srcY;
        	srcY = 0;
        }

		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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
				// Each edge is clamped to the source rectangle moved into destination space; if
				// that leaves an empty box, the loops below write nothing.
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
				// Destination columns map back to the source by subtracting toDestX; the mask is
				// addressed relative to dstX.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
	            for(int x=dx1;x<dx2;x++){
	            	// Get the pixel values
	            	int sv = srcRawStorage[srcix];

	            	// Bytes are signed, hence the 255 mask below: a stored 0xC8 reads as -56, and
	            	// 255 & -56 is 200.
	            	int dv = dstRawStorage[dstix];
	            	
	            	int mv = maskRawStorage[maskix];

	            	// Do the ratios
	            	int faA = (sv >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (255 & dv)) / (sv >>> 24);

	            	// faA is the destination alpha over the source alpha. Below, sv >>> 24 takes the
	            	// source alpha unsigned, and adding 127 rounds the division by 255. Source 200 and
	            	// destination 128 give (32600+127)/255 = 128.
	            	if(faA>255){
	            		// A zero source alpha also reaches this clamp, and then da is (0+127)/255
	            		// = 0.
	            		faA = 255;
	            	}
	            	// Do the operation
	            	int da = (((sv >>> 24) * faA) + 127)/255;
		            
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
