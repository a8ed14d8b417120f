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
 *      dest.argb = dest * src.a*mask.aaaa
 *      
 *      where:  dest.source_alpha_property == "ignore"
 *              src.a is the single source bit (a1)

 * </pre>
 * 
 */
public class ComposeAtopReverse implements IComposer
{

  /**
   * Component-alpha mask in r8g8b8 order, read from a packed-int raster and positioned at (dstX,
   * dstY).
   */
  private final BufferedImage maskImage; 
  
  public ComposeAtopReverse(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }  
  
  /**
   * Each destination channel is multiplied by the source bit times its same-colour mask channel,
   * rounded. Bits 24-31 of every written pixel become zero.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    //
    // Extract the image buffer of the destination drawable.
    //
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // The surface must hold one pixel per int, so dstStride is a pixel count.
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Works only if the mask raster stores rows without padding.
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
          int dv = dstRawStorage[dstix];
          
          // The clip has to stay inside the mask at (dstX, dstY), or this read leaves the mask row
          // or array.
          int mv = maskRawStorage[maskix];
          
          // The destination blend factor is the source bit times the mask channel (mask is r8g8b8).
          int fbR = sv * ((mv >>> 16) & 0xFF);
          int fbG = sv * ((mv >>> 8) & 0xFF);
          int fbB = sv * (mv & 0xFF);

          // Example: with the source bit set, dest 200, mask 128 gives (25600 + 127) / 255 = 100. A
          // mask of 255 keeps the channel, and a mask of 0 or a clear bit clears it.
          final int dr = ((dv & 0xFF) * fbR + 0x7F) / 255;
          final int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;

          // Packed back in b8g8r8 order, which drops any top-byte bits of the old pixel.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
        
        
      }
    }
  }
}
