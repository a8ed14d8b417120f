package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff src operation.
 * Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeSrc implements IComposer 
{
  /**
   * The repeated source's red, green and blue are painted into every pixel of the clip. The source
   * alpha is dropped and the old destination is never read.
   */
  @Override
	public void compose(Picture samplePicture, Picture destPicture, Region clip, int sourceX, int sourceY, int destX, int destY)
	{
	  IDDXDrawable destDDXDrawable = destPicture.getDrawable().getDDXDrawable();

	  IDDXDrawable sourceDDXDrawable = samplePicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer destSurfaceBuffer = destDDXDrawable.getBuffer();

    int[] destData = (int[])destSurfaceBuffer.getRawStorage();
    int destStride = destSurfaceBuffer.getStorageStride();
    
    //Source is a top left pixel of the 1x1 pixmap.
    ISurfaceBuffer sourceSurfaceBuffer = sourceDDXDrawable.getBuffer();
    int[] sourceData = (int[])sourceSurfaceBuffer.getRawStorage();
    
    // The same value lands in every destination pixel, so it is read once. Only index 0 is used,
    // so the source buffer must hold at least one int.
    int sourcePixel = sourceData[0];
    Region storedClip = clip;
    // Without a clip mask the whole drawable extent is painted.
    if(storedClip == null)
      storedClip = RegionFactory.getInstance().createRegion(destPicture.getDrawable().getDrawableExtents());
    
    for (Box box : storedClip) {
      int x1 = box.getX1();
      int y1 = box.getY1();
      int x2 = box.getX2();
      int y2 = box.getY2();
      
      for(int currY=y1; currY < y2; ++currY)
      {
        int destIx = currY * destStride + x1;
        for(int currX =x1; currX < x2;++currX,++destIx)
        {
          int dr = ( (sourcePixel>>>16) & 0xFF);
          
          int dg = ( (sourcePixel>>>8) & 0xFF);
          
          int db = ( sourcePixel & 0xFF);

          // The result equals sourcePixel & 0x00FFFFFF, so 0x80112233 writes 0x112233.
          destData[destIx] = (dr<<16) | (dg<<8) | db;
        }        
      }
    }    
  }
}
