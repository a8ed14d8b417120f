package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff over reverse
 * operation. Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeOverReverse implements IComposer 
{
  /**
   * Each pixel in the clip is rewritten with its own red, green and blue, which only clears the
   * top byte. The source is never read.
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
    // Without a clip mask the whole drawable extent is rewritten.
    if(storedClip == null)
      storedClip = RegionFactory.getInstance().createRegion(destPicture.getDrawable().getDrawableExtents());

    for (Box box : storedClip) {
      int x1 = box.getX1();
      int y1 = box.getY1();
      int x2 = box.getX2();
      int y2 = box.getY2();
      
      for(int currY=y1; currY < y2; ++currY)
      {
        // Index of the first pixel of this row. The stride is in ints, not bytes.
        int destIx = currY * destStride + x1;
        for(int currX =x1; currX < x2;++currX,++destIx)
        {
          // TODO: For dest formats other than PictureFormatRgb (24 bit xRGB format), modify the reading of destPixel.
          int destPixel = destData[destIx];
          
          
          /*
           * The destination is opaque, so over reverse keeps its colour and only drops the alpha byte.
           */
          
          int dr = ( (destPixel>>>16) & 0xFF); //Do not consider the alpha from the destPixel here.
          
          int dg = ( (destPixel>>>8) & 0xFF);
                    
          int db = ( destPixel & 0xFF);
          
          // The result always equals destPixel & 0x00FFFFFF.
          destData[destIx] = (dr<<16) | (dg<<8) | db;
          
        }        
      }
    }    
  }
}
