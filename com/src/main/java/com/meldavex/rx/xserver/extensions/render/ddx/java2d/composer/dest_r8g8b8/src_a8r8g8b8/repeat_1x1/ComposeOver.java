package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff over operation.
 * Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeOver implements IComposer 
{
  /**
   * The repeated source is blended over a destination with no alpha byte. Each channel becomes the
   * source channel plus the destination channel scaled by one minus the source alpha, clamped to
   * 255.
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
    // Every destination pixel uses this same value, so it is read once. The later >>> 24 keeps its
    // alpha unsigned in 0..255.
    int sourcePixel = sourceData[0];
    Region storedClip = clip;
    // Without a clip mask the whole drawable extent is blended.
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
           * This is for Over operation, so
           * Fa = 1
             Fb = (1-As) 

               dest' = source * 1 + dest * (1-As).
              
          NOTE: The destination has no alpha byte, so only R,G,B are computed and written.
           */
          
          int fb = 255 - (sourcePixel >>> 24);//Alpha

          //TODO: See if all the calculations can be done in 0-255 range.
          
          int dr = ( 255 * ((sourcePixel>>>16) & 0xFF) + ( ((destPixel>>>16) & 0xFF) * fb + 0x7F))/255; //Do not consider the alpha from the destPixel here.
          // The source term is not scaled by its alpha, so the sum can pass 255. Source 0x80FF0000
          // over a red of 100 gives fb 127 and (65025 + 12700 + 127) / 255 = 305, which is clamped
          // to 255.
          if(dr > 0xff)
            dr = 0xff;
          
          int dg = ( 255 * ((sourcePixel>>>8) & 0xFF) + ( ((destPixel>>>8) & 0xFF) * fb + 0x7F))/255;
          if(dg > 0xff)
            dg = 0xff;
          
          int db = ( 255 * (sourcePixel & 0xFF) + ( (destPixel & 0xFF) * fb + 0x7F))/255;
          if(db > 0xff)
            db = 0xff;
          
          // Each channel is clamped to 0..255, so the top byte of the written pixel is always
          // zero.
          destData[destIx] = (dr<<16) | (dg<<8) | (db);        }        
      }
    }    
  }
}
