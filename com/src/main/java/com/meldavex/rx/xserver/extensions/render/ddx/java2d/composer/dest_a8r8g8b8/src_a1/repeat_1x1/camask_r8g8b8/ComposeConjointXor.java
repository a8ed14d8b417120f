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
//  Conjoint XOR: a1 source (1x1 repeat) through a component-alpha r8g8b8 mask
//  onto an a8r8g8b8 destination.
//

public class ComposeConjointXor implements IComposer 
{
    private final BufferedImage maskImage;

    public ComposeConjointXor (final BufferedImage maskImage)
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
                 
                    // -- Fa & Fb
              		// -- FaDiv is the value which should be divided
              		int  faDivA = 255;
        			int  faDivR = ((mv >>> 16) & 0xFF);
        			int  faDivG = ((mv >>>  8) & 0xFF);
        			int  faDivB = ((mv       ) & 0xFF);
        			
        			int  faA = 0, faR = 0, faG = 0, faB = 0;
					
					faA = (255*(( (dv >>> 24) & 0xFF )))/faDivA;
					// A zero mask channel would divide by zero. MAX_VALUE instead becomes 0 at the
					// flip below.
					if(faDivR == 0) faR = Integer.MAX_VALUE;
					else faR = 255*(( (dv >>> 24) & 0xFF ))/faDivR;
					if(faDivG == 0) faG = Integer.MAX_VALUE;
					else faG = (255*(( (dv>>> 24) & 0xFF ) ))/faDivG;
					if(faDivB == 0) faB = Integer.MAX_VALUE;
					else faB = 255*(( (dv >>> 24) & 0xFF ))/faDivB;

			        // faA is 255 minus the destination alpha, so alpha 64 gives 191. Factors above
			        // 255 become 0.
			        faA = (faA > 0xff) ? 0 : 0xff - faA;					
			        faR = (faR > 0xff) ? 0 : 0xff - faR;					
			        faG = (faG > 0xff) ? 0 : 0xff - faG;					
			        faB = (faB > 0xff) ? 0 : 0xff - faB;					
			        
			        int fbDiv = ( (dv >>> 24) & 0xFF );
				    int  fbA = 0, fbR = 0, fbG = 0, fbB = 0;
				    // A zero destination alpha would divide by zero. MAX_VALUE instead becomes a
				    // factor of 0 below.
				    if(fbDiv == 0) fbA = Integer.MAX_VALUE;
					else fbA = 255*(sv*255)/fbDiv;
					if(fbDiv == 0) fbR = Integer.MAX_VALUE;
					else fbR = 255*(sv*( (mv >>> 16) & 0xFF ))/fbDiv;
					if(fbDiv == 0) fbG = Integer.MAX_VALUE;
					else fbG = (255*(sv*( (mv>>> 8) & 0xFF ) ))/fbDiv;
					if(fbDiv == 0) fbB = Integer.MAX_VALUE;
					else fbB = 255*(sv*( (mv       ) & 0xFF ))/fbDiv;

					// With sv 1 fbA is 0 for every destination alpha, since 65025/dA is 255 at dA 255 and
					// larger below that. With sv 0 it is 255 (0 for dA 0).
					fbA = (fbA > 0xff) ? 0 : 0xff - fbA;					
			        fbR = (fbR > 0xff) ? 0 : 0xff - fbR;					
			        fbG = (fbG > 0xff) ? 0 : 0xff - fbG;					
			        fbB = (fbB > 0xff) ? 0 : 0xff - fbB;					
			        
					// With sv 1 fbA is 0 and da reduces to faA. Alpha 64 with sv 1 gives
					// (48705+0+127)/255 = 191; with sv 0 it stays 64.
					int da = (sv*255*faA + ((dv >>> 24) & 0xFF)*fbA + 127)/255;
					// This keeps alpha within one byte before the shift by 24.
					if(da > 255 ) da = 255;
					
				
					// Colors are the destination scaled by fb. With sv 1, dA 255, mask red 128 and red
					// 200 the result is (25400+127)/255 = 100.
					int dr = (((dv >>> 16) & 0xFF)*fbR+127)/255;					
					int dg = (((dv >>>  8) & 0xFF)*fbG+127)/255;					
					int db = (((dv       ) & 0xFF)*fbB+127)/255;					
					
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
