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
 * Out Reverse with component alpha mask: D * (1 - M) (per channel)
 */
public class ComposeOutReverse implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeOutReverse(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * Only the destination and the mask are read; srcPicture, srcX and srcY are ignored. Each
   * destination channel keeps the part the mask leaves uncovered. A mask channel of 255 clears it,
   * and 0 leaves it unchanged, since (d * 255 + 127) / 255 = d.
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
    // handle clip
    if (dstClipOnSurface == null) {
      // no clip passed - create a clip box from drawable extents
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    // limit destination updates only to requested clip
    for (Box box : dstClipOnSurface)
    {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();
      final int MAXCHANNEL = 0xFF ;    // max channel value
      // scan lines
      for (int y=dy1 ; y<dy2 ; y++) {
        int dstix  = y * dstStride + dx1;
        // The mask's top-left corner is at (dstX, dstY) with rows of image width. Clip boxes must
        // stay within that rectangle to keep the index inside the matching mask row.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        // clipped scan line
        for (int x=dx1 ; x<dx2 ; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];
          // get mask color value
          final int mv = maskRawStorage[maskix];
          final int fbA = MAXCHANNEL - (mv >>> 24) ;           // (1 - ma)  inverted alpha channel of input mask
          final int fbR = MAXCHANNEL - ((mv >>> 16) & 0xFF) ;  // (1 - mr)
          final int fbG = MAXCHANNEL - ((mv >>> 8) & 0xFF) ;   // (1 - mg)
          final int fbB = MAXCHANNEL - (mv & 0xFF) ;           // (1 - mb)
          // Rounded product with the inverted mask. For d = 200 and mask 55, fb = 200, and (40000
          // + 127) / 255 = 157. The result never exceeds 255, so it packs without a clamp.
          final int da = ((dv >>> 24) * fbA +         127)/MAXCHANNEL ;  // da * (1 - ma)
          final int dr = ((((dv >>> 16) & 0xFF) * fbR)+127)/MAXCHANNEL ;  // dr * (1 - mr)
          final int dg = ((((dv >>> 8) & 0xFF) * fbG) +127)/MAXCHANNEL ;  // dg * (1 - mg)
          final int db = (((dv & 0xFF) * fbB)         +127)/MAXCHANNEL ;  // db * (1 - mb)
          // update destination with composed value: destination x (1 - mask)
          dstRawStorage[dstix] = da<<24 | dr << 16 | dg << 8 | db;
        }
      }
    }
  }
}
