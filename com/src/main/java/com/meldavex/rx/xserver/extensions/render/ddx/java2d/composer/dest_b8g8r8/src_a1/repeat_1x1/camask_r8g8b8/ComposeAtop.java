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
 *      dest.argb = src.rgb * mask.aaaa + dest * (1-src.a*mask.aaaa)
 *
 *      where:  dest.source_alpha_property == "ignore"
 *                 src.a is the single source bit (a1)

 * </pre>
 * 
 */
public class ComposeAtop implements IComposer
{

  /**
   * Component-alpha mask in r8g8b8 order: red in bits 16-23 and blue in the low byte. This is the
   * reverse of the b8g8r8 destination.
   */
  private final BufferedImage maskImage;
  
  public ComposeAtop(BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }
  
  /**
   * Each destination channel is scaled by 255 minus the source bit times the same-colour mask
   * channel, rounded. Bits 24-31 are always zero afterwards.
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
    // Pixel stride of an int-backed surface; the cast above fails for any other storage.
    final int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    //
    // Extract the image buffer of the mask image.
    //
    final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    // Assumes the mask rows are tightly packed, so the mask width equals its scanline stride.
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
          
          // Valid only while the clip stays within the mask placed at (dstX, dstY).
          int mv = maskRawStorage[maskix];
          
          //
          // The destination blend factor is 255 minus the source bit times each mask channel (mask
          // is r8g8b8).
          //
          int fbR = 255 - sv * ((mv >>> 16) & 0xFF);
          int fbG = 255 - sv * ((mv >>> 8) & 0xFF);
          int fbB = 255 - sv * (mv & 0xFF);
          
          // Destination red sits in the low byte but is paired with mask bits 16-23. Example: with
          // the source bit set, red 200 with mask red 127 gives fb 128 and (25600 + 127) / 255 =
          // 100.
          final int dr = ((dv & 0xFF) * fbR + 0x7F) / 255;
          final int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
          final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;

          // Packing back in b8g8r8 order with nothing above bit 23.
          dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
          ++dstix;
          ++maskix;
        }
        
        
      }
    }
  }
}
