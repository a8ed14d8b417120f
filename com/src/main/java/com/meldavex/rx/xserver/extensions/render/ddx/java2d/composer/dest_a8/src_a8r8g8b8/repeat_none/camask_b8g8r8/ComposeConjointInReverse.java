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
 * Same clipping as ComposeConjointIn; the result depends on the destination and source alphas,
 * and the source extent limits the area.
 */
public class ComposeConjointInReverse implements IComposer{

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage) {
		super();
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		
		// Setup the basics
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null){
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Keep source and destination paired: srcX -3 with dstX 10 becomes 0 and 13. The mask
        // origin follows dstX as well.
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
				// Clamp the box to the source extent mapped into destination coordinates.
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
				int dstix = y*dstStride + dx1;
				// The mask is indexed from the adjusted dstX and dstY, so mask pixel (0,0) lines
				// up with the destination origin.
				int maskix = (y-dstY) * maskStride + (dx1-dstX);
				int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
				
	            for(int x=dx1;x<dx2;x++){

	            	// The signed byte is widened, so 255 & dv recovers the alpha as 0..255.
	            	int dv = dstRawStorage[dstix];
	            	
	            	int mv = maskRawStorage[maskix];

	            	// Do the ratios
	            	int fbDiv = (255 & dv)==0?Integer.MAX_VALUE:255*(srcRawStorage[srcix] >>> 24)/(255 & dv);
	            	// A zero alpha maps to Integer.MAX_VALUE instead of dividing by zero, then
	            	// clamps to 255. For source 255 and alpha 100, 65025/100 = 650 clamps to 255, so da =
	            	// (100*255+127)/255 = 100.
	            	int fbA = fbDiv;
	            	if(fbA>255){
	            		fbA = 255;
	            	}
	            	
	            	// Do the operation
	            	int da = ((255 & dv) * fbA + 127)/255;
		            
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
