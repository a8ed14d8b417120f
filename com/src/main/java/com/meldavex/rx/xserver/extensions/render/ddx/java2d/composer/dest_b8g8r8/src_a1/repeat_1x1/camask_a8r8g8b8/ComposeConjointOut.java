/*
 * Sets every destination pixel inside the clip region to zero, whatever the source and mask hold.
 * compose walks each clip box row by row, advancing a destination index and a mask index together.
 * The mask is placed with its top-left at (dstX, dstY) on the surface, so each box must fit inside
 * it or the mask read throws.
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

public class ComposeConjointOut implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointOut(BufferedImage maskImage)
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
    
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    
    //todo: test
    if (dstClipOnSurface == null)
    {
      // No clip means the drawable's full extents are cleared.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    for (Box box : dstClipOnSurface)
    {

      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
           
      int y;
      int x;

      

      int mv;

      
      
      int dstix;
      int maskix;

      // Bounds x2 and y2 are exclusive; an empty box writes nothing.
      for (y = dy1; y < dy2; y++)
      {
        dstix = (y) * dstStride + (dx1);
        // Mask offset from the placement origin, e.g. corner (12, 7) with dstX 10 and dstY 5 gives
        // 2 * maskStride + 2.
        maskix = ((y-dstY) * maskStride) + ( dx1 - dstX );
        for (x = dx1; x < dx2; x++)
        {
          mv = maskRawStorage[maskix];
          // Zero clears all three channels and the top byte.
          dstRawStorage[dstix] = 0;
          dstix++;
          maskix++;
        }
      }
    }
	}
}
