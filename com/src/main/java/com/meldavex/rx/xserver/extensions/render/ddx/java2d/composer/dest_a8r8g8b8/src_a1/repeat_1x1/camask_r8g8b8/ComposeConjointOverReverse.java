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
//  Conjoint OVER_REVERSE: a1 source (1x1 repeat) through a component-alpha r8g8b8 mask
//  onto an a8r8g8b8 destination.
//

public class ComposeConjointOverReverse implements IComposer 
{
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse (final BufferedImage maskImage)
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
        			int  faDivR = ((mv >>> 16) & 0xFF);
        			int  faDivG = ((mv >>>  8) & 0xFF);
        			int  faDivB = ((mv       ) & 0xFF);
        			
        			int faA = 0, faR = 0, faG = 0, faB = 0;
					
					// A divisor of 255 makes faA the destination alpha itself, so after the flip
					// below it is 255 minus that alpha.
					faA = 255*(( (dv >>> 24) & 0xFF ))/faDivA;
					// A zero mask channel would divide by zero. MAX_VALUE instead becomes 0 at the
					// flip below.
					if(faDivR == 0) faR = Integer.MAX_VALUE;
					else faR = 255*(( (dv >>> 24) & 0xFF ))/faDivR;
					if(faDivG == 0) faG = Integer.MAX_VALUE;
					else faG = 255*(( (dv >>> 24) & 0xFF ))/faDivG;
					if(faDivB == 0) faB = Integer.MAX_VALUE;
					else faB = 255*(( (dv >>> 24) & 0xFF ))/faDivB;

			        faA = (faA > 0xff) ? 0 : 0xff - faA;					
			        // Each factor is floored at 0. Alpha 64 over mask red 128 gives 127, then 128.
			        faR = (faR > 0xff) ? 0 : 0xff - faR;					
			        faG = (faG > 0xff) ? 0 : 0xff - faG;					
			        faB = (faB > 0xff) ? 0 : 0xff - faB;					
			        
					// With sv 1 the terms add up to 255: alpha 64 gives (48705+16320+127)/255 =
					// 255. With sv 0, alpha 64 stays (16320+127)/255 = 64.
					int da = ((sv*255*faA + 255*( (dv >>> 24) & 0xFF) + 127)/255);
					// This keeps alpha within one byte so the shift by 24 cannot spill.
					if (da > 255) da = 255;
					// Destination color passes through unchanged.
					int dr = ( ((dv >>> 16) & 0xFF)   );
					int dg = ( ((dv >>>  8) & 0xFF)   );
					int db = ( ((dv       ) & 0xFF)   );

					// write the result to the data buffer and advance the indicies
					dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | (db) ;						
										
					// Both indices step together so each mask pixel stays paired with its
					// destination pixel.
					++dstix;								
					++maskix;						
				}
            }
        }
	}
}
