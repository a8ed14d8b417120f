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

/**
 * Composer whose output depends only on the destination, the mask and the source alpha. Each
 * destination channel is scaled by 255 minus the matching mask channel times the source alpha.
 */
public class ComposeConjointOutReverse implements IComposer
{
  private final BufferedImage maskImage; 

  /**
   * The mask must be backed by a DataBufferInt with one int per pixel and rows packed at its
   * width, because compose casts and indexes on that basis.
   */
  public ComposeConjointOutReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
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
    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
    int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
    
    
    // With no clip given, the whole drawable is composed.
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

      int fbR; //Foreground r
      int fbG; //Foreground g
      int fbB; //Foreground b
      int fbDiv;
      
      int dr;
      int dg;
      int db;

      for (int y = dy1; y < dy2; y++)
      {
        dstix = (y  * dstStride) + dx1;
        // The mask's origin sits at (dstX, dstY), so every clip box must fall inside the mask or
        // the index leaves the array.
        maskix = (( y - dstY) * maskStride)  + ((dx1 - dstX));

        for (int x = dx1; x < dx2; x++)
        {
          // B G R A
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          fbDiv = 255;
          
          // Foreground Red
          fbR = 255 * ((sa * (mv & 0x000000FF) + 127) / 255) / 255;
          // Foreground Green
          fbG = 255 * ((sa * ((mv >>> 8) & 0x000000FF) + 127) / 255) / 255;
          // Foreground Blue
          fbB = 255 * ((sa * ((mv >>> 16) & 0x000000FF) + 127) / 255) / 255;
   
          // Each factor is 255 minus the mask channel times the source alpha: mask 0 keeps the
          // channel; under an opaque source 255 clears it, and 64 gives 191.
          fbR = (fbR> 255) ? 0: 255 - fbR;
          fbG = (fbG> 255) ? 0: 255 - fbG;
          fbB = (fbB> 255) ? 0: 255 - fbB;
          
          // Adding 127 before dividing by 255 rounds to nearest. For example, dest 200 with factor
          // 191 gives 38327 / 255 = 150.
          dr =  ((dv & 0x000000FF) * fbR + 127)/255;
          dg = (((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
          db = (((dv >>> 16) & 0x000000FF)* fbB + 127) / 255;
         
          // Red stays in the low byte, green in bits 8-15 and blue in bits 16-23, and the top byte
          // is written as 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
