package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

//
//  Conjoint OUT: a1 source (1x1 repeat) through a component-alpha r8g8b8 mask
//  onto an a8r8g8b8 destination.
//

public class ComposeConjointOut implements IComposer 
{
    /**
     * Mask pixels are stored one int each and indexed relative to the destination origin. The same
     * image serves every compose call.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut (final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    // ---------------------------------------------------------------
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, 
			            Region  dstClipOnSurface,
			            final int srcX, final int srcY, 
			            final int dstX, final int dstY)
	{       	    
	    // - Get the Drawables which contains the rawstorages
	    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();
		
	    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	     
        final int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        final int    dstStride     = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer    = srcOwner.getBuffer();
        
    	final int    [] srcRawStorage = (int [])srcBuffer.getRawStorage();
    	
    	// The source is a 1x1 repeat, so this one pixel stands for the source at every destination
    	// position.
    	final int src8R8G8B8Value = srcRawStorage[0];

        // - a1 source: only the top bit of the single source pixel is used
        final int sv = (src8R8G8B8Value >>> 31); 

        // -- Create DataBufferInt for mask
    	final DataBufferInt maskBuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
    	
        final int [] maskRawStorage = maskBuffer.getData();
        // Mask rows are taken to be exactly one image width of ints apart.
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable is composed.
        if(dstClipOnSurface == null) {
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
                
        for(Box box : dstClipOnSurface) 
		{
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for(int y=dy1; y < dy2; y++)
			{			   
				int dstix = ( y  * dstStride) + dx1;					
				
				// Check - Looks bit confusing, We use the data from 'MaskImage BufferedImage' whose storage block started at y => 0 condition. 
				// But the origin of mask picture may be at (x, y). MaskPicture can be existing inside or can extend to Drawable.
				// Hence we have to adjust by dstX, dstY when extracting data.
				// here dstX, dstY = origin of region
				
				int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
				for(int x=dx1; x < dx2; ++x) 
				{
					// This is the destination pixel.  This value will be
					// packed ARGB format.
					int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];				   					
                 
                    // -- Fa
              		// -- FaDiv is the value which should be divided
              		int  faDivA = 255;
                    
			        // With the divisor fixed at 255 this is the destination alpha itself, so faA
			        // ends as 255 minus it. An alpha of 64 gives 191.
			        int  faA = 255*(( (dv >>> 24) & 0xFF ))/faDivA;
					
			        faA = (faA > 0xff) ? 0 : 0xff - faA;					
			        
					// sv is 0 or 1. With alpha 64 and sv 1 this gives (48705+127)/255 = 191; with
					// sv 0 it gives 0. The +127 rounds to the nearest value.
					int da = ((sv * 255 * faA) + ( 127 ))/255;					

					// write the result to the data buffer and advance the indicies
					dstRawStorage[dstix] = (da<<24);						
										
					// Both indices step together so each mask pixel stays paired with its
					// destination pixel.
					++dstix;								
					++maskix;						
				}
            }
        }
	}
}
