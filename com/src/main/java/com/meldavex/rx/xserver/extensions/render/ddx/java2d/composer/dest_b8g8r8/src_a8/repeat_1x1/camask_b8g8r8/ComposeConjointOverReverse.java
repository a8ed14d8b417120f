/*
 * Repacks the blue, green and red bytes of each destination pixel inside the clip into the low 24
 * bits and writes the result back, so the top byte of each touched pixel becomes 0 and the colour
 * channels stay as they were. The clip boxes drive two nested loops, one row at a time, with a
 * destination index and a mask index that both advance by one per pixel. A null clip is replaced
 * by a region over the whole drawable, and the mask is read at an offset that puts its origin at
 * (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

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

  public ComposeConjointOverReverse(BufferedImage maskSurfaceBuffer)
  {
    this.maskImage = maskSurfaceBuffer;
  }
  
  public void compose(Picture srcPicture, 
					            Picture dstPicture, 
					            Region dstClipOnSurface,
					            int srcX, int srcY, 
					            int dstX, int dstY)
  {
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
   
    int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    
    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    
    // With no clip, every pixel of the destination drawable is processed.
    if(dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents() );
    }
    
    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      int dstix;
      int maskix;

      int dv; //Destination value
      int mv; //Mask value
      
      int faDivR;
      int faDivG;
      int faDivB;
      
      int faR; //Source value
      int faG; //Source value
      int faB; //Source value
      
      
      int dr;
      int dg;
      int db;

      for (int y = dy1; y < dy2; y++)
      {
        // The stride is counted in ints, so row y starts at y * dstStride and the box's first
        // pixel is dx1 further on.
        dstix = (y  * dstStride) + dx1;
        // Each box must lie inside the mask placed at (dstX, dstY): for example dstX 10 and dx1 12
        // start at mask column 2, and a box left of dstX or above dstY would give a negative
        // index.
        maskix = (( y - dstY) * maskStride)  + ((dx1 - dstX));

        for (int x = dx1; x < dx2; x++)
        {
          // B G R A
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          
          faDivR = mv & 0x000000FF;
          faDivG = (mv >>> 8) & 0x000000FF;
          faDivB = (mv >>> 16) & 0x000000FF;

          // A zero mask channel yields Integer.MAX_VALUE rather than dividing by zero; channel 128
          // gives 65025 / 128 = 508.
          faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;
          
          faR = (faR> 255) ? 0: 255 - faR;
          faG = (faG> 255) ? 0: 255 - faG;
          faB = (faB> 255) ? 0: 255 - faB;
          
          dr = (dv & 0x000000FF) ;
          dg = ((dv >>> 8) & 0x000000FF) ;
          db = ((dv >>> 16) & 0x000000FF);

          // For example 0xFF336699 is written back as 0x00336699.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
