package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff out
 * operation. Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeOut implements IComposer 
{
  /**
   * Every pixel inside the clip is set to zero, so neither the source nor the old destination
   * pixels are read. Writing the whole int also clears the top byte.
   */
  @Override
	public void compose(Picture samplePicture, Picture destPicture, Region clip, int sourceX, int sourceY, int destX, int destY)
	{
	  
	  IDDXDrawable destDDXDrawable = destPicture.getDrawable().getDDXDrawable();
	  ISurfaceBuffer destSurfaceBuffer = destDDXDrawable.getBuffer();
	  int[] destData = (int[])destSurfaceBuffer.getRawStorage();
    int destStride = destSurfaceBuffer.getStorageStride();
    
    //For render extension, clip == null when clipmask = NONE.
    Region storedClip = clip;
    // Without a clip mask the whole drawable extent is cleared.
    if(storedClip == null)
      storedClip = RegionFactory.getInstance().createRegion(destPicture.getDrawable().getDrawableExtents());

    for (Box box : storedClip) {
      int x1 = box.getX1();
      int y1 = box.getY1();
      int x2 = box.getX2();
      int y2 = box.getY2();
      
      for(int currY=y1; currY < y2; ++currY)
      {
        // The stride counts ints per row, because it indexes the int array directly. With stride
        // 640, row 2 starting at x1 = 10 begins at index 1290.
        int destIx = currY * destStride + x1;
        for(int currX =x1; currX < x2;++currX,++destIx)
        {
          destData[destIx] = 0; // anything & anything -> transparent black.
        }        
      }
    }    
  }
}
