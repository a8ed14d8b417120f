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

/*
 *  For all Pict ops: ar, ag, ab, aa, br, bg, bb, ba: 
 *  sca = (int) mask.red
 *  scb = (int) mask.green
 *  scc = (int) mask.blue (performed ahead of composition_B8G8R8 when applicable only for src OVER and ATOP)
 *  sa = src.alpha 
 *  m = mask.alpha
 *  
 *  g(x, y) = fg(x, y)C(x, y) = fg(x, y)(sca, scb, scc, sa)
 *                     = { sca * fg(x, y).alpha, scb * fg(x, y).alpha, scc * fg(x, y).alpha, sa * fg(x, y).alpha }
 */

public class ComposeXor implements IComposer
{
	/**
	 * Read as packed ints, one per pixel, with rows exactly as wide as the image.
	 */
	private final BufferedImage maskImage;

	public ComposeXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Stores src alpha scaled by 1 - da, as sa * (1 - da). This applies only inside both the clip
	 * and the translated src extents. dst affects the result only through that factor.
	 */
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); 
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage(); 
		int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage(); 
		int srcStride = srcBuffer.getStorageStride();
		// Throws ClassCastException unless the mask raster is backed by ints.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
        if(dstClipOnSurface == null)
        {
               dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /*
        * Set the top-left point for src/dst to iterate from. Sometimes a negative srcX/srcY would cause our startingX to reach dstX + 1. We will need 
        * to adjust the dstX and dstY accordingly, and inform our existing src/dst iterator variables about this.
        */
        if(srcX < 0)
        {
        	// dst shifts by the same amount, so dstX - srcX and dstY - srcY keep their values.
        	dstX -= srcX;
        	srcX = 0;
        }
        if(srcY < 0)
        {
        	dstY -= srcY;
        	srcY = 0;
        }
         
        /* Calculate src's surface offsets in case of GC clip-mask                              */
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		final int toDestX = dstX - srcX;
		final int toDestY = dstY - srcY;
				
        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

/*          Destination (x,y) maps to (x - toDestX, y - toDestY) in the source picture.
 *          So to ensure stay within valid src bounds, clip (dx1, dy1), (dx2, dy2) against the translated src extents 
 */          
            
                       
	        if(dx1 < (srcX + toDestX)) dx1 = srcX + toDestX;
	        // srcX + toDestX equals dstX and srcY + toDestY equals dstY, so these clamps keep the
	        // mask offsets non-negative.
	        if(dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
	        
	        if(dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
	        // A box outside the src leaves crossed bounds, and its loops then run zero times.
	        if(dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;                 	                	 
                     
            for (int y = dy1; y < dy2; y++)
            {	
                // The src pixel for dst (x, y) is (x - toDestX, y - toDestY), at one byte per
                // pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0, 0) lines up with dst (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {	
                	byte sv = srcRawStorage[srcix];
                	byte dv = dstRawStorage[dstix];
                	int mv = maskRawStorage[maskix];

	            	/*
	                * 				Fs = m * (1 - da)
	            	*				Fd = m * (1 - sa) 
	            	* 
	           		*    	g(x, y) =   Fs x Cs + Fd x C'd 
	            	*    			    =   Fs x (sr, sg, sb, sa) + Fd x (dr, dg, db, da) 
	            	*    			    =   (Fs x sr, Fs x sg, Fs x sb, Fs x sa) + (Fd x dr, Fd x dg, Fd x db, Fd x da)
	            	*    			    =   (Fs x sr + Fd x dr, Fs x sg + Fd x dg, Fs x sb + Fd x db, Fs x sa + Fd x da) 
	            	*    			    
        			* Note Fs range: 0 <--> 1. Scale up by 255:  */
	            	int fa = 255 - (dv & 0xFF);
	            	// fbA is 255 minus the source alpha.
	            	int fbA = 255 - (sv & 0xFF);
	            	                	
                	// With sv 200 and dv 100: (200 * 155 + 100 * 55 + 127) / 255 = 36627 / 255 = 143.
                	// Opaque src and dst give 0, and dv 0 returns sv unchanged.
                	int da = (((sv & 0xFF) * fa) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                	// The sum peaks when one of sv and dv is 255 and the other 0, at (65025 + 127) / 255 = 255.
                	if (da > 0xFF) da = 0xFF;
                	dstRawStorage[dstix] = (byte) da;
	            	 	                	
                	srcix += 1;
                	dstix += 1;
                	maskix += 1;
                }        
            }
            
        }       
	}
}
