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
 *      sa = 1
 *      da = 0
 *      dest.argb = ((min(sa, da) * src.rgb) + dest.rgb, dest.aaaa
 *
 * where:  dest.source_alpha_property == "ignore"
 *          src.source_alpha_property == "ignored" (a1)
 * </pre>
 * 
 * 
 */
public class ComposeSaturate implements IComposer
{

  /**
   * Component-alpha mask stored as packed ints with red in the low byte and blue in bits 16-23. It
   * is indexed relative to (dstX, dstY).
   */
  private final BufferedImage maskImage;
  
  public ComposeSaturate(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * For each pixel in the clip, red, green and blue are written back unchanged and bits 24-31
   * become zero. Every covered mask pixel is still read, so the mask must span the whole clip.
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
    final int dstStride = surfaceBuffer.getStorageStride();
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Rows are taken as packed back to back, so the mask raster's scanline stride must equal its
    // width.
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
      
      // Box edges x2 and y2 are exclusive. A box with y2 <= y1 or x2 <= x1 writes nothing.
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
          // A clip box left of dstX or above dstY makes maskix point into the previous row or
          // below zero.
          final int mv = maskRawStorage[maskix];
          
          final int faDivR = (mv & 0xFF);
          final int faDivG = ((mv >>> 8) & 0xFF);
          final int faDivB = ((mv >>> 16) & 0xFF);
          
          int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 / faDivR);
          int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 / faDivG);
          int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 / faDivB);
          
          faR = (faR > 255) ? 255 : faR;
          faG = (faG > 255) ? 255 : faG;
          faB = (faB > 255) ? 255 : faB;

          //
          // The a1 source carries no color, so the destination channels stay as they are.
          //
          final int dr = (dv & 0xFF);
          final int dg = ((dv >>> 8) & 0xFF);
          final int db = ((dv >>> 16) & 0xFF);

          // Repacking keeps only bits 0-23, which clears whatever the surface held in the top
          // byte.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
