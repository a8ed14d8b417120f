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
 * Composer that scales each destination channel by its own mask channel times the source alpha,
 * so mask 255 under an opaque source keeps the channel and mask 0 clears it.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
  private final BufferedImage maskImage; 

  /**
   * The mask must be an int-backed image with rows packed at its width, as compose casts to
   * DataBufferInt.
   */
  public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
    
    
    // When no clip is passed, the drawable's full extents are used.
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
        // The mask is positioned at (dstX, dstY), and clip boxes outside it index past the mask
        // array.
        maskix = (( y - dstY) * maskStride)  + ((dx1 - dstX));

        for (int x = dx1; x < dx2; x++)
        {
          // B G R A
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];

          faDivR = mv & 0x000000FF;
          faDivG = (mv >>> 8) & 0x000000FF;
          faDivB = (mv >>> 16) & 0x000000FF;

          faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 * (255 - mv)) / faDivR;
          faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 * (255 - mv)) / faDivG;
          faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 * (255 - mv)) / faDivB;
          
          faR = (faR> 255) ? 255: faR;
          faG = (faG> 255) ? 255: faG;
          faB = (faB> 255) ? 255: faB;
          
          fbDiv = 255;
          
          // Foreground Red
          fbR = 255 * (255 - ((sa * (mv & 0x000000FF) + 127) / 255)) / 255;
          // Foreground Green
          fbG = 255 * (255 - ((sa * ((mv >>> 8) & 0x000000FF) + 127) / 255)) / 255;
          // Foreground Blue
          fbB = 255 * (255 - ((sa * ((mv >>> 16) & 0x000000FF) + 127) / 255)) / 255;
   
          // Inverting twice brings the factor back to the mask channel times the source alpha:
          // 255 - (255 - c) = c.
          fbR = (fbR > 255) ? 0: 255 - fbR;
          fbG = (fbG > 255) ? 0: 255 - fbG;
          fbB = (fbB > 255) ? 0: 255 - fbB;
          
          
          // The result is rounded to nearest. For example, dest 200 with mask 64 and an opaque
          // source gives (12800 + 127) / 255 = 50.
          dr =  (((dv & 0x000000FF) * fbR) + (0 * faR) + 127)/255;
          dg = (((dv >>> 8) & 0x000000FF) * fbG + 0 * faG + 127) / 255;
          db = ((((dv >>> 16) & 0x000000FF)* fbB ) + 0 * faB + 127) / 255;
         
          // Only the colour bytes are written back, so the top byte becomes 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
