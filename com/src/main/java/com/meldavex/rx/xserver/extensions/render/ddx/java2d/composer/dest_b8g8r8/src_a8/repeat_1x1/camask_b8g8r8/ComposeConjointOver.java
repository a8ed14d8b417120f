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
 * Composer that scales each destination channel by 255 minus its mask channel times the source
 * alpha, per channel; only the source alpha is read.
 */
public class ComposeConjointOver implements IComposer
{
  private final BufferedImage maskImage; 

  /**
   * compose casts the mask's buffer to DataBufferInt and treats its width as the row stride.
   */
  public ComposeConjointOver(BufferedImage maskImage)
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
    
    
    // A null clip means the full drawable extents.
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
        // Mask coordinates are destination coordinates shifted by (dstX, dstY). Clip boxes outside
        // the mask run past its array.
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
          

          //Conjoint over

          fbR = (fbR> 255) ? 0: 255 - fbR;
          fbG = (fbG> 255) ? 0: 255 - fbG;
          fbB = (fbB> 255) ? 0: 255 - fbB;
          
          // The result is rounded to nearest. For example, dest 100 with mask 128 and an opaque
          // source gives factor 127, and (12700 + 127) / 255 = 50.
          dr =  ((dv & 0xFF) * fbR + 127)/255;
          dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
          db = (((dv >>> 16) & 0xFF)* fbB + 127) / 255;
         
          // Only the three colour bytes are rebuilt, so the top byte becomes 0.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          dstix++;
          maskix++;
        }
      }
    }
  }
}
