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
 * Composer whose output depends only on destination, mask and source alpha. Each destination
 * channel is multiplied by (255 - source alpha * mask channel / 255) / 255, rounded.
 */
public class ComposeConjointXor implements IComposer
{
  private final BufferedImage maskImage; 

  /**
   * The mask image must be backed by a DataBufferInt, one int per pixel, with the row stride equal
   * to its width.
   */
  public ComposeConjointXor(BufferedImage maskImage)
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
    
    
    // Without a clip, the whole drawable is covered.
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
        // Mask rows and columns are counted from (dstX, dstY). A box reaching outside the mask
        // overruns the mask array.
        maskix = (( y - dstY) * maskStride)  + ((dx1 - dstX));

        for (int x = dx1; x < dx2; x++)
        {
          // B G R A
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          faDivR = mv & 0x000000FF;
          faDivG = (mv >>> 8) & 0x000000FF;
          faDivB = (mv >>> 16) & 0x000000FF;

          faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;
          
          faR = (faR> 255) ? 0: 255 - faR;
          faG = (faG> 255) ? 0: 255 - faG;
          faB = (faB> 255) ? 0: 255 - faB;
          
          fbDiv = 255;
          
          // Foreground Red
          fbR = 255 * ((sa * (mv & 0x000000FF) + 127) / 255) / 255;
          // Foreground Green
          fbG = 255 * ((sa * ((mv >>> 8) & 0x000000FF) + 127) / 255) / 255;
          // Foreground Blue
          fbB = 255 * ((sa * ((mv >>> 16) & 0x000000FF) + 127) / 255) / 255;
   
          // The factor is 255 minus the mask channel times the source alpha: mask 0 keeps the
          // destination channel whole and mask 255 under an opaque source turns it to 0.
          fbR = (fbR> 255) ? 0: 255 - fbR;
          fbG = (fbG> 255) ? 0: 255 - fbG;
          fbB = (fbB> 255) ? 0: 255 - fbB;
          
          // The +127 rounds to nearest. For example, dest 255 with mask 64 and an opaque source
          // gives factor 191, and (48705 + 127) / 255 = 191.
          dr =  (((dv & 0x000000FF) * fbR) + 127)/255;
          dg = (((dv >>> 8) & 0x000000FF) * fbG + 127) / 255;
          db = ((((dv >>> 16) & 0x000000FF)* fbB ) + 127) / 255;
         
          // Channel order in the int is R low, G next, B in bits 16-23. The top byte comes out 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
