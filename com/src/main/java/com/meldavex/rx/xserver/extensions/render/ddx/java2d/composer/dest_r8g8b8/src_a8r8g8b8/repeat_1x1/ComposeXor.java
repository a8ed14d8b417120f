/*
 * Scales each pixel of a 24-bit xRGB destination by one minus the alpha of a single source pixel,
 * read from index 0 of the sample picture's buffer. The colour channels of that source pixel are
 * never added. The pass covers every box of the clip region, or the whole drawable when the clip
 * is null.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeXor implements IComposer 
{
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
    // The source alpha sits in the top byte, and the unsigned shift below yields it as 0..255
    // without sign extension.
    int sourcePixel = sourceData[0];
    Region storedClip = clip;
    if(storedClip == null)
      storedClip = RegionFactory.getInstance().createRegion(destPicture.getDrawable().getDrawableExtents());
    
    for (Box box : storedClip) {
      int x1 = box.getX1();
      int y1 = box.getY1();
      int x2 = box.getX2();
      int y2 = box.getY2();
      
      for(int currY=y1; currY < y2; ++currY)
      {
        // Boxes are half-open, so x2 and y2 are excluded, and each row starts at y*stride+x1 in
        // the flat int array.
        int destIx = currY * destStride + x1;
        for(int currX =x1; currX < x2;++currX,++destIx)
        {
          // TODO: For dest formats other than PictureFormatRgb (24 bit xRGB format), modify the reading of destPixel.
		  int destPixel = destData[destIx];
          
          /*
           * Xor operation:
           * Fa = 1 - Ad (0 for the opaque destination)
             Fb = 1 - As 
           */
          
          int fb = 255 - (sourcePixel >>> 24);//Alpha

          //Do not consider the alpha from the destPixel here.
          int dr = ( ((destPixel>>>16) & 0xFF) * fb + 0x7F) / 255; 
          
          // Adding 0x7F before dividing rounds to nearest: a channel of 200 with source alpha 128
          // gives fb 127, so (200*127+127)/255 = 25527/255 = 100, and 255*255+127 still divides to
          // at most 255.
          int dg = ( ((destPixel>>>8) & 0xFF) * fb + 0x7F) / 255;
          
          int db = ( (destPixel & 0xFF) * fb + 0x7F) / 255;
          
          // The top byte is written as zero, so any alpha bits the destination pixel had are
          // dropped.
          destData[destIx] = (dr<<16) | (dg<<8) | db;
          
        }        
      }
    }    
  }
}
