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
 *      dest.rgba = dest.rgba * (1 - src.a*mask.aaaa)
 *
 * where:  dest.source_alpha_property == "ignore"
 *          src.a is the single source bit (a1)

 * </pre>
 * 
 * 
 */
public class ComposeXor implements IComposer
{

  /**
   * Component-alpha mask with red in the low byte, green in bits 8-15 and blue in bits 16-23. Its
   * origin sits at destination (dstX, dstY).
   */
  private final BufferedImage maskImage;

  public ComposeXor(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * Scales each destination channel by 255 minus the source bit times the matching mask channel,
   * rounded. Bits 24-31 are zeroed on write.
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
    // dstStride is in int elements; the cast above requires an int-backed surface.
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // The mask raster must have no row padding, since its width doubles as the row stride.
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
          // The clip must fit inside the mask rectangle at (dstX, dstY), or this read hits the
          // wrong row or throws.
          final int mv = maskRawStorage[maskix];
          
          //
          // The destination blend factor is 255 minus the source bit times each mask channel.
          //
          final int fbR = 255 - sv * (mv & 0xFF);
          final int fbG = 255 - sv * ((mv >>> 8) & 0xFF);
          final int fbB = 255 - sv * ((mv >>> 16) & 0xFF);
          
          // Worked rounding: 90 * 255 = 22950, and (22950 + 127) / 255 = 90. A mask channel of 0 or
          // a clear source bit leaves the destination unchanged, while 255 under a set bit clears
          // it.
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
