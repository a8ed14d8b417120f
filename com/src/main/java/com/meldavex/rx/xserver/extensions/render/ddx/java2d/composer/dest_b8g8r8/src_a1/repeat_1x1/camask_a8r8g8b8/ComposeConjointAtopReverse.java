/*
 * Scales each channel of every destination pixel inside the clip region by a factor built from one
 * source pixel and the a8r8g8b8 mask image given at construction, then writes the pixel back in
 * place. compose reads the source bit once per call, so srcX and srcY do not change the result. It
 * then walks each clip box row by row, moving a destination index and a mask index together. The
 * mask is placed with its top-left at (dstX, dstY) on the surface, so each clip box must lie
 * inside that placement or a mask read goes out of the array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes into a destination holding red in bits 0-7, green in 8-15 and blue in 16-23. Each
 * channel is scaled by the source bit times the matching channel of an a8r8g8b8 mask.
 */
public class ComposeConjointAtopReverse implements IComposer
{
	/**
	 * Mask pixels packed one per int, with red in bits 16-23, green in 8-15 and blue in 0-7; the
	 * mask's top byte is never read here.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointAtopReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY)
	{
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The destination buffer must be backed by an int array with one pixel per element; dstStride
    // is the number of elements in one row.
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    // getData() returns a copy of the mask raster, which is only read here; the cast needs an
    // int-packed image type.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    

    //todo: test
    if (dstClipOnSurface == null)
    {
    	// With no clip given, the drawable's whole extents are composed.
    	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
		for (Box box : dstClipOnSurface)
		{

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
	    int dr,dg,db;
	    int dv;
      int y;
      int x;

	    int mv;
      int faDivR;
      int faDivG;
      int faDivB;
      int faR;
      int faG;
      int faB;

      int fbR;
      int fbG;
      int fbB;
            
      int dstix;
      int maskix;
      
      final int fbDiv = 255;

			// x2 and y2 are exclusive bounds, so a box with x2 <= x1 or y2 <= y1 writes nothing.
			for (y = dy1; y < dy2; y++)
			{
			  dstix = (y) * dstStride + (dx1);
			  // Row start, e.g. stride 640 and box corner (3, 2) give index 1283; with dstX 10 and
			  // dstY 5, corner (12, 7) gives mask index 2 * maskStride + 2.
			  maskix = ((y-dstY) * maskStride) + ( dx1 - dstX );
				for (x = dx1; x < dx2; x++)
				{
					dv = dstRawStorage[dstix];
					mv = maskRawStorage[maskix];

					// per-channel source factor from the component-alpha mask
          faDivR=(mv >>> 16)&0xFF;
          faDivG=(mv >>>  8)&0xFF;
          faDivB=(mv       )&0xFF;
          if(faDivR==0)
          {
            faR=Integer.MAX_VALUE;
          }
          else
          {
            faR = 0xFF*0xFF / faDivR;
          }

          if(faDivG==0)
          {
            faG=Integer.MAX_VALUE;
          }
          else
          {
            faG = 0xFF*0xFF / faDivG;
          }

          if(faDivB==0)
          {
            faB=Integer.MAX_VALUE;
          }
          else
          {
            faB = 0xFF*0xFF / faDivB;
          }

          faR = faR > 0xFF ? 0 : 0xFF - faR;
          faG = faG > 0xFF ? 0 : 0xFF - faG;
          faB = faB > 0xFF ? 0 : 0xFF - faB;              
          
					// This equals the source bit times the mask channel, e.g. 128 gives 128 with
					// the bit set, so the factor stays in 0..255.
					fbR = 0xFF * sv * ((mv >>> 16) & 0xFF) / (0xFF);
					fbG = 0xFF * sv * ((mv >>> 8) & 0xFF) / (0xFF) ;
					fbB = 0xFF * sv * (mv & 0xFF) / (0xFF);
					if (fbR > 0xFF)
					{
						fbR = 0xFF;
					}
					if (fbG > 0xFF)
					{
						fbG = 0xFF;
					}
					if (fbB > 0xFF)
					{
						fbB = 0xFF;
					}
					// Adding 127 before dividing by 255 rounds to nearest: channel 200 with factor
					// 128 gives 25727 / 255 = 100, and with the source bit clear every channel
					// becomes 0.
					dr = ((((dv & 0x000000FF) * fbR) + 127) / 0xFF);
					dg = ((((dv >>> 8 & 0x000000FF) * fbG) + 127) / 0xFF);
					db = ((((dv >>> 16 & 0x000000FF) * fbB) + 127) / 0xFF);
					// Only bits 0-23 are rebuilt, so the written pixel's top byte is always zero.
					dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
