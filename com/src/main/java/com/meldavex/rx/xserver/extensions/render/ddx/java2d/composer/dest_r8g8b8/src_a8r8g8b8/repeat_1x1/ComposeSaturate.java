package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/*
 * A simple version (depth is same as samplepicture depth of 1, no transformation, no VT) of Porter and Duff saturate operation.
 * Assumes Repeat type of pad. TODO: This is for depth 32 samplepicture currently. Extend for other depths. 
 */

public class ComposeSaturate implements IComposer 
{
  /**
   * The scaled source is added onto the destination and each channel is clamped at 255. Because
   * the destination is treated as opaque, fa is 0 for any nonzero source alpha.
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
    int sourcePixel = sourceData[0];
    Region storedClip = clip;
    // Without a clip mask the whole drawable extent is composed.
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
           * This is for Saturate operation:
           * Fa = min(1, (1-Ad)/As)
             Fb = 1 

               dest' = source * Fa + dest * (1).
          
          NOTE: The destination has no alpha byte and is treated as opaque, so 1-Ad is 0.
           */
          
          int faDiv = sourcePixel >>> 24;//Alpha
          int fa;
          
          // A zero source alpha would make the division throw ArithmeticException. The largest int
          // is taken instead, and the clamp below turns it into 255.
          if(faDiv == 0)
            fa = 0x7FFFFFFF;
          else
            fa = 0/faDiv; // (1-Ad) is 0 for the opaque destination.
          
          // Capping fa at 255 keeps the sums small: 255*255 + 255*255 + 127 = 130177, well inside
          // an int.
          if(fa>0xff)
            fa = 0xff;
         
          // With fa 0 this returns the destination channel, since (255*d + 127) / 255 = d. With fa
          // 255 the sum can pass 255: source 200 onto destination 100 gives 76627 / 255 = 300,
          // which is clamped below.
          int dr = ( (((sourcePixel>>>16) & 0xFF) * fa + 0xFF * ((destPixel>>>16) & 0xFF) + 0x7F)/255); 
          if(dr > 0xff)
            dr = 0xff;
          
          int dg = ( (((sourcePixel>>>8) & 0xFF) * fa + 0xFF * ((destPixel>>>8) & 0xFF) + 0x7F)/255);
          if(dg > 0xff)
            dg = 0xff;
          
          int db = ( ((sourcePixel & 0xFF) * fa + 0xFF * (destPixel & 0xFF) + 0x7F)/255);
          if(db > 0xff)
            db = 0xff;
          
          destData[destIx] = (dr<<16) | (dg<<8) | (db);        }        
      }
    }    
  }
}
