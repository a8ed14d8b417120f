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
 * Composer for an a1 source repeated 1x1 with an r8g8b8 component-alpha mask onto a b8g8r8
 * destination. Each destination channel ends up multiplied by the source bit times its same-colour
 * mask channel, rounded.
 */
public class ComposeConjointAtopReverse implements IComposer
{

  /**
   * Packed-int mask in r8g8b8 order, positioned with its pixel (0,0) at destination (dstX, dstY).
   */
  private final BufferedImage maskImage;
  
  public ComposeConjointAtopReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }  
  
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    //
    // Extract the image buffer of the destination drawable.
    //
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // An int-backed surface is required; dstStride is counted in pixels.
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // The mask raster must store its rows back to back, with the stride equal to the width.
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
          // Clip boxes must stay within the mask rectangle at (dstX, dstY), or this index goes to
          // the wrong row or out of range.
          final int mv = maskRawStorage[maskix];
          
          final int faDivR = ((mv >>> 16) & 0xFF);
          final int faDivG = ((mv >>> 8) & 0xFF);
          final int faDivB = (mv & 0xFF);
          
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);
          
          faR = (faR > 255) ? 0 : 255 - faR;
          faG = (faG > 255) ? 0 : 255 - faG;
          faB = (faB > 255) ? 0 : 255 - faB;
          
          final int fbDiv = 255;
          // Since fbDiv is 255, this is exactly the mask channel in 0..255, e.g. 255 * 64 / 255 =
          // 64.
          int fbR = (fbDiv * sv * ((mv >>> 16) & 0xFF) / 255);
          fbR = (fbR > 255) ? 255 : fbR;
          int fbG = (fbDiv * sv * ((mv >>> 8) & 0xFF) / 255);
          fbG = (fbG > 255) ? 255 : fbG;
          int fbB = (fbDiv * sv * (mv & 0xFF) / 255);
          fbB = (fbB > 255) ? 255 : fbB;
          
          // Example: dest 200 with fb 64 gives (12800 + 127) / 255 = 50. With the source bit set, a
          // mask of 255 keeps the channel, and 0 clears it.
          final int dr = ((dv & 0xFF) * fbR + 0x7F) / 255;
          final int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
          // Written in b8g8r8 order; bits 24-31 of the pixel become zero.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
