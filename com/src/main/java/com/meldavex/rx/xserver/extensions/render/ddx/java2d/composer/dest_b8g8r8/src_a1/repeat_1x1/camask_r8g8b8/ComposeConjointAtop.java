package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * <pre>
 *      dest.argbc = src.rgb * min(da,1-sa) * mask.aaaa + dest.rgba * min(da, 1 - sa) 
 * </pre>
 * 
 * 
 */
public class ComposeConjointAtop implements IComposer
{

  /**
   * Component-alpha mask in r8g8b8 order: red in bits 16-23 and blue in the low byte. It is
   * aligned so its pixel (0,0) falls on destination (dstX, dstY).
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointAtop(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }    
  
  /**
   * In effect each destination channel is scaled by 255 minus the source bit times the same-colour
   * mask channel, rounded. The written pixel has zero in bits 24-31.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    //
    // Extract the image buffer of the destination drawable.
    //
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // Requires an int-backed surface; dstStride then counts pixels.
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Mask rows must be packed without padding for the width to serve as stride.
    final int maskStride = maskImage.getWidth();
    
    //
    // If no clip is specified, the compose operation applies to the entire drawable buffer.
    //
    if (dstClipOnSurface == null)
    {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
    //
    // Compose each clip box one at a time.
    //
    for (final Box box: dstClipOnSurface)
    {
      //
      // Extract the extents of the clip from the current box.
      //
      final int dx1 = box.getX1();
      final int dy1 = box.getY1();
      final int dx2 = box.getX2();
      final int dy2 = box.getY2();
      
      for (int y = dy1; y < dy2; ++y)
      {
        //
        // Pixel destination (dstix) points to the top-left base of the clip in the respective buffer.
        //
        int dstix = y * dstStride + dx1;
        
        //
        // Pixel source (maskix) is always based at the top-left of the 1x1 REPEATED source, so there is no s/srcPicture.xXX offset.
        //
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        
        //
        // Compose each pixel for the respective ROP.
        //
        for (int x = dx1; x < dx2; ++x)
        {
          final int dv = dstRawStorage[dstix];
          // Every mask index inside the clip must fall within the mask rectangle at (dstX, dstY).
          final int mv = maskRawStorage[maskix];
          
          final int faDivR = ((mv >>> 16) & 0xFF);
          final int faDivG = ((mv >>> 8) & 0xFF);
          final int faDivB = (mv & 0xFF);
          
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);
          
          faR = (faR > 255) ? 255 : faR;
          faG = (faG > 255) ? 255 : faG;
          faB = (faB > 255) ? 255 : faB;
          
          final int fbDiv = 255;

          // With fbDiv at 255 this yields the source bit times the mask channel, e.g. with the bit
          // set 255 * 200 / 255 = 200. The lines below then turn it into 255 - 200 = 55.
          int fbR = (fbDiv * sv * ((mv >>> 16) & 0xFF) / 255);
          int fbG = (fbDiv * sv * ((mv >>> 8) & 0xFF) / 255);
          int fbB =	(fbDiv * sv * (mv & 0xFF) / 255);
          fbR = (fbR > 255) ? 0 : fbDiv - fbR;
          fbG = (fbG > 255) ? 0 : fbDiv - fbG;
          fbB = (fbB > 255) ? 0 : fbDiv - fbB;
          
          // Example: dest red 100 with fb 55 gives (5500 + 127) / 255 = 22. Destination red in the
          // low byte pairs with mask bits 16-23.
          final int dr = ((dv & 0xFF) * fbR + 0x7F) / 255;
          final int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
          
          // Repacked in b8g8r8 order with the top byte cleared.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
