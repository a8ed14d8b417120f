/*
 * Rewrites every destination pixel inside the clip region from its own three low bytes, so red,
 * green and blue come back with the same values and bits 24-31 are cleared. compose walks each
 * clip box row by row, reading the mask at the matching position with its top-left placed at
 * (dstX, dstY). The source picture is never read.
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

public class ComposeConjointOverReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY)
	{
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // The destination must be int-backed, one pixel per element; dstStride counts elements per
    // row.
    int dstStride = surfaceBuffer.getStorageStride();
    
    // getData() gives a copy of the mask raster, only read here; the cast needs an int-packed
    // image type.
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    


    //todo: test
    if (dstClipOnSurface == null)
    {
      // No clip means the drawable's whole extents are processed.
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

      
      
      int dstix;
      int maskix;

			// x2 and y2 are exclusive, so an empty box writes nothing.
			for (y = dy1; y < dy2; y++)
			{
			  dstix = (y) * dstStride + (dx1);
			  // The mask index still advances with the destination, so each box must lie inside
			  // the mask placed at (dstX, dstY); e.g. corner (12, 7) with dstX 10 and dstY 5 gives
			  // 2 * maskStride + 2.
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
                    
          // Channels are taken as red bits 0-7, green 8-15 and blue 16-23, the same layout they
          // are packed back into.
          dr = dv&0x000000FF;
          dg = dv>>>8&0x000000FF;
          db = dv>>>16&0x000000FF;
          // Repacking only bits 0-23 sets the top byte to zero.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
