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

/**
 * Composer writing one alpha byte per pixel into a byte-per-pixel destination, using the source
 * alpha scaled by max(1 - destination alpha / source alpha, 0).
 */
public class ComposeConjointOut implements IComposer{

	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage) {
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
        // Destination storage must be a byte array and source storage an int array, or the casts
        // throw.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        
        int srcStride =  srcBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null){
        	// With no clip, the whole destination drawable is composed.
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin moves the destination by the same amount, so srcX -3 with dstX
        // 10 becomes 0 and 13.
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
				// The source column is x - toDestX, so the row start is dx1 - toDestX, advanced
				// one element per pixel.
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				
	            for(int x=dx1;x<dx2;x++){
	            	// Get the pixel values
	            	int sv = srcRawStorage[srcix];

	            	// The signed byte is widened, so 255 & dv recovers the alpha as 0..255.
	            	int dv = dstRawStorage[dstix];
	            	
	            	int mv = maskRawStorage[maskix];

                	// Do the ratios
	            	int faA = (sv >>> 24) == 0 ? Integer.MAX_VALUE : (255 * (255 & dv)) / (sv >>> 24);
	            	// faA starts as 255 * destination / source alpha, and the else branch turns it into
	            	// 255 minus that. Destination 128 and source 200 give faA 92 and da = (18400+127)/255
	            	// = 72.
	            	if(faA>255){
	            		faA = 0;
	            	}else{
	            		faA = 255 - faA;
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
