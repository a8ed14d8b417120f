package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * In Reverse with component alpha mask: D * M (per channel)
 */
public class ComposeInReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeInReverse(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * Only the destination and the mask are read. The source picture, srcX and srcY do not enter
   * this operator. Each destination channel, alpha included, is scaled by the matching mask
   * channel.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    // handle destination (output) storage
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // handle mask storage
    final DataBufferInt maskDataBuf = (DataBufferInt) maskImage.getData().getDataBuffer();
    final int maskRawStorage[] = maskDataBuf.getData();
    int maskStride = maskImage.getWidth();
    // handle clip region
    if (dstClipOnSurface == null) {
      // no clip passed - create a clip box from drawable extents, ie clip in this case is entire drawable
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // limit destination updates only to requested clip region
    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      // iterate over scan lines
      for (int y=dy1 ; y<dy2 ; y++) {
        int dstix  = y * dstStride + dx1;
        // The mask's top-left corner sits at (dstX, dstY) on the destination, and its rows are
        // taken as packed at image width. Clip boxes must lie inside that rectangle, or the index
        // runs into a neighbouring mask row or out of the array.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        // iterate over clipped scan line
        for (int x=dx1 ; x<dx2 ; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];
          // get mask color value
          final int mv = maskRawStorage[maskix];
          final int fbA = (mv >>> 24) ;            // alpha channel of input mask
          final int fbR = (mv >>> 16) & 0xFF ;     // red channel of input mask
          final int fbG = (mv >>>  8) & 0xFF ;     // green channel of input mask
          final int fbB = (mv >>>  0) & 0xFF ;     // blue channel of input mask
          // Adding 127 before dividing by 255 rounds to nearest: 200 * 128 = 25600, and (25600 +
          // 127) / 255 = 100. The largest result, (255 * 255 + 127) / 255, is 255, so no clamp is
          // needed before packing.
          final int da = (((dv >>> 24) * fbA)            +127)/0xFF ;    // ma * da
          final int dr = ((((dv >>> 16) & 0xFF) * fbR)   +127)/0xFF ;    // mr * dr
          final int dg = ((((dv >>> 8) & 0xFF) * fbG)    +127)/0xFF ;    // mg * dg
          final int db = ((((dv >>> 0) & 0xFF) * fbB)    +127)/0xFF ;    // mb * db
          // update destination with composed value (destination in mask)
          dstRawStorage[dstix] = da<<24 | dr << 16 | dg << 8 | db;
        }
      }
    }
  }
}
