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
//  Conjoint OUT_REVERSE: a1 source (1x1 repeat) through a component-alpha r8g8b8 mask
//  onto an a8r8g8b8 destination.
//

public class ComposeConjointOutReverse implements IComposer 
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse (final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    // ---------------------------------------------------------------
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, 
			            Region dstClipOnSurface,
			            final int srcX, final int srcY, 
			            final int dstX, final int dstY)
	{       	    
	    // - Get the Drawables which contains the rawstorages
	    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
	    // Besides the destination and the mask, only the top bit of the single source pixel is
	    // read.
	    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	     
        final int [] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        final int    dstStride     = surfaceBuffer.getStorageStride();

        // - a1 source: only the top bit of the single source pixel is used
        final int sv = (((int []) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31);


    	// -- Create DataBufferInt for mask
    	final DataBufferInt maskBuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
    	
        final int [] maskRawStorage = maskBuffer.getData();
        final int maskStride = maskImage.getWidth();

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
                 
                    int fbA = 0, fbR = 0, fbG = 0, fbB = 0;
        			
					int fbDiv = ( (dv >>> 24) & 0xFF );

					// A zero destination alpha would divide by zero. MAX_VALUE instead fails the
					// >0xff test below and becomes a factor of 0.
					if(fbDiv == 0) fbA = Integer.MAX_VALUE;
					else fbA = 255*(sv*255)/fbDiv;
					if(fbDiv == 0) fbR = Integer.MAX_VALUE;
					else fbR = 255*(sv*( (mv >>> 16) & 0xFF ))/fbDiv;
					if(fbDiv == 0) fbG = Integer.MAX_VALUE;
					else fbG = 255*(sv*( (mv >>>  8) & 0xFF ))/fbDiv;
					if(fbDiv == 0) fbB = Integer.MAX_VALUE;
					else fbB = 255*(sv*( (mv       ) & 0xFF ))/fbDiv;

			        fbA = (fbA > 0xff) ? 0 : 0xff - fbA;					
			        // Each color factor is 255 minus sv*mask*255/dA, floored at 0. With sv 1, dA 255 and
			        // mask red 128 it is 127.
			        fbR = (fbR > 0xff) ? 0 : 0xff - fbR;					
			        fbG = (fbG > 0xff) ? 0 : 0xff - fbG;					
			        fbB = (fbB > 0xff) ? 0 : 0xff - fbB;					
			        
					// With sv 1 fbA is 0 for every destination alpha, since 65025/dA is 255 at dA 255 and
					// larger below that, so da is 0. With sv 0 fbA is 255 and da keeps dA.
					int da = (((dv >>> 24) & 0xFF)*fbA + ( 127 ))/255;					
					// With that factor, a destination red of 200 becomes (25400+127)/255 = 100.
					int dr = (((dv >>> 16) & 0xFF)*fbR + ( 127 ))/255;					
					int dg = (((dv >>>  8) & 0xFF)*fbG + ( 127 ))/255;					
					int db = (((dv       ) & 0xFF)*fbB + ( 127 ))/255;					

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
