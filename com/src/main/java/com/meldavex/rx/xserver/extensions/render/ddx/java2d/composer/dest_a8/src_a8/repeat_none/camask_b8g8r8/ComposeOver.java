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
 *  covera = (int) mask.red
 *  coverb = (int) mask.green
 *  coverc = (int) mask.blue (blue[0] performed ahead of composition)
 *  sa = src.alpha 
 *  da = dst.alpha
 *  m = (int) mask.alpha
 *  
 */

public class ComposeOver implements IComposer
{
	/**
	 * Read as packed ints, one per pixel, with rows exactly as wide as the image.
	 */
	private final BufferedImage maskImage;

	public ComposeOver(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Copies src alpha into dst for each pixel inside both the clip and the translated src
	 * extents. The old dst value contributes nothing to the result.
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
                // The src pixel for dst (x, y) is (x - toDestX, y - toDestY). Both buffers hold
                // one byte per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask pixel (0, 0) lines up with dst (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {	
                	byte sv = srcRawStorage[srcix];
                	byte dv = dstRawStorage[dstix];
                	int mv = maskRawStorage[maskix];

	            	/* Fs = 1, Fd = 1 - sa: the source goes over the destination */
                	int fbA = 255 - (sv & 0xFF);
                	
                	// For example, sv 128 over dv 100 gives (32640 + 12700 + 127) / 255 =
                	// 178.
                	int da = ((0xFF * (sv & 0xFF)) + ((dv & 0xFF) * fbA) + 0x7F) / 0xFF;
                	// The sum peaks at (65025 + 127) / 255 = 255, so the stored byte stays in
                	// 0..255.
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
