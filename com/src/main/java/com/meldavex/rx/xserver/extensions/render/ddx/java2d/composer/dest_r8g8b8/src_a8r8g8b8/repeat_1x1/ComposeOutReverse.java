package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff out reverse
 * operation. Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeOutReverse implements IComposer 
{
  /**
   * Each destination channel is scaled by one minus the source alpha. The source colour never
   * reaches the result.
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
    
    // The 1x1 source repeats over the whole area, so its single pixel is read once here rather
    // than per destination pixel.
    int sourcePixel = sourceData[0];

    //For render extension, clip == null when clipmask = NONE.
    Region storedClip = clip;
    // The drawable extents then stand in for the clip, so every pixel of the drawable is
    // rewritten.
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

          // TODO: For dest formats other than PictureFormatRgb (24 bit xRGB format), modify the reading of destPixel.
          int destPixel = destData[destIx];
          
          /*
           * This is for OutReverse operation:
           * Fa = 0
             Fb = 1 - As
           * 
           */
          
          int fb = 255 - (sourcePixel >>> 24);//Alpha
         
          // Adding 0x7F before dividing by 255 rounds to nearest. A channel of 255 with fb 255
          // gives (65025 + 127) / 255 = 255, so an alpha-zero source leaves the pixel unchanged,
          // while an opaque source gives fb 0 and black. The unsigned shift used for fb keeps
          // alpha in 0..255; a signed shift would make alphas of 128 and above negative.
          int dr = ( ((destPixel>>>16) & 0xFF) * fb + 0x7F)/255; //Do not consider the alpha from the destPixel here.
          
          int dg = ( ((destPixel>>>8) & 0xFF) * fb + 0x7F)/255;
          
          
          int db = ( (destPixel & 0xFF) * fb + 0x7F)/255;
          
          // Each channel stays within 0..255, so the top byte of the written pixel is always zero.
          destData[destIx] = (dr<<16) | (dg<<8) | db;

        }        
      }
    }    
  }
}
