package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_b8g8r8;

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
 *      dest.argb = src.argb * mask.aaaa + dest.argb * (1-src.a*mask.aaaa)
 *
 * where:  dest.source_alpha_property == "ignore"
 *          src.a is the single source bit (a1)

 * </pre>
 * 
 * 
 */
public class ComposeOver implements IComposer
{

  /**
   * Component-alpha mask stored as packed ints: red in the low byte, green in bits 8-15, blue in
   * bits 16-23. Mask pixel (0,0) lines up with destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * Each pixel inside the clip becomes dest * (255 - source bit * mask) per channel, rounded. Bits
   * 24-31 of every written pixel are always zero.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    //
    // Extract the image buffer of the destination drawable.
    //
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    // The surface must be backed by an int array with one pixel per element, so dstStride counts
    // pixels.
    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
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
          // Clip boxes must lie inside the mask placed at (dstX, dstY). Otherwise maskix runs into
          // a neighbouring mask row or leaves the array.
          final int mv = maskRawStorage[maskix];
          
          //
          // The destination blend factor is 255 minus the source bit times each mask channel.
          //
          final int fbR = 255 - sv * (mv & 0xFF);
          final int fbG = 255 - sv * ((mv >>> 8) & 0xFF);
          final int fbB = 255 - sv * ((mv >>> 16) & 0xFF);
          
          // Adding 0x7F rounds to nearest: 200 * 128 = 25600, and (25600 + 127) / 255 = 100. A
          // factor of 255 keeps 255 at 255, and a factor of 0 always gives 0.
          int dr = ((dv & 0xFF) * fbR + 0x7F) / 255;
          int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;

          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
