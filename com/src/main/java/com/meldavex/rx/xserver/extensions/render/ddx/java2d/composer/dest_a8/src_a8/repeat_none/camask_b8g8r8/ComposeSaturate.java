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
 *  For all PictOp Saturate { sca, scb, scc has no effect } 
 *  sa = src.alpha 
 *  da = dst.alpha
 *  m = mask.alpha
 */

public class ComposeSaturate implements IComposer
{
	/**
	 * Read as packed ints, one per pixel, with rows exactly as wide as the image.
	 */
	private final BufferedImage maskImage;

	public ComposeSaturate(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Adds src alpha limited to the room left in dst, min(sa, 1 - da) + da. This applies only
	 * inside both the clip and the translated src extents.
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
        	// dst shifts by the same amount, so dstX - srcX stays equal to toDestX below. For
        	// example, srcX -4 and dstX 6 become 0 and 10.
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
	        // srcX + toDestX equals dstX and srcY + toDestY equals dstY, so dx1 and dy1 never fall
	        // before the mask origin.
	        if(dy1 < (srcY + toDestY)) dy1 = srcY + toDestY;
	        
	        if(dx2 > (srcX2 + toDestX)) dx2 = srcX2 + toDestX;
	        // If the src lies wholly outside the box, the bounds cross and the loops below do
	        // nothing.
	        if(dy2 > (srcY2 + toDestY)) dy2 = srcY2 + toDestY;                 	                	 
                     
            for (int y = dy1; y < dy2; y++)
            {	
                // The src pixel for dst (x, y) is (x - toDestX, y - toDestY), at one byte per
                // pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {	
                	byte sv = srcRawStorage[srcix];
                	byte dv = dstRawStorage[dstix];
                	int mv = maskRawStorage[maskix];

	            	/*
	                * 				Fs = IF (sa > 1 - da, 1 - da, 1)
	            	*				Fd = 1
	            	*
	            	*    g(x, y) =    Cg x Fs + C'g x Fd
	            	*    			= (sar, sag, sab, saa) x Fs + (dar, dag, dab, daa) x Fd
	            	*
	           		*				Fs = IF saa > 1 - daa, 1 - daa, 1 	// Min( 1, OneMinusDstA / SrcA)
	            	* 				Fd = 1
	            	*
	           		*    	g(x, y) =   Fs x Cs + Fd x C'd 
	            	*    			    =   Fs x (sr, sg, sb, sa) + Fd x (dr, dg, db, da) 
	            	*    			    =   (Fs x sr, Fs x sg, Fs x sb, Fs x sa) + (Fd x dr, Fd x dg, Fd x db, Fd x da)
	            	*    			    =   (Fs x sr + dr, Fs x sg + dg, Fs x sb + db, Fs x sa + da) 
	            	*    			    
        			* Note Fs range: 0 <--> 1. Scale up by 255:  */
	            	int faDivA = 255; // 1
	            	// 255 * (255 - dv) / 255 is exact, so faA is 255 - dv. For example, dv 100
	            	// gives 155, and an opaque dst gives 0.
	            	int faA = (faDivA * (0xFF - (dv & 0xFF))) / 0xFF;
	            	if (faA > 0xFF) faA = 0xFF;
	            	
                	// With sv 200 and dv 100: (155 * 255 + 255 * 100 + 127) / 255 = 65152 / 255 =
                	// 255. An opaque dst (dv 255) stays at 255.
                	int da = (((Math.min(sv & 0xFF, faA) * faDivA) + ((faDivA * (dv & 0xFF)))) + 0x7F) / 0xFF;
                	// min(sv, 255 - dv) * 255 + 255 * dv never exceeds 255 * 255, so the result peaks at
                	// (65025 + 127) / 255 = 255.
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
