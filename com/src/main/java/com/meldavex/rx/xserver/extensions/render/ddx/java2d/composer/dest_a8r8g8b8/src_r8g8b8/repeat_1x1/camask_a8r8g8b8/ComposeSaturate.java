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
 * Saturate with component alpha mask:
 *
 * D + (S * M / 255) * min((255 * (255 - D.a)) / M, 255) / 255
 *
 * computed per mask channel.
 */
public class ComposeSaturate implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeSaturate(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * The source is a 1x1 picture, so only its first pixel is used, and srcX and srcY do not matter.
   * The factor per mask channel compares the destination's free alpha, 255 - D.a, with that
   * channel's coverage. It is capped at 255, and the destination is kept at full weight.
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
  {
    // handle destination (output) storage
    final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
    int dstStride = surfaceBuffer.getStorageStride();
    // handle source  storage
    final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
    final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
    // single pixel source picture - only the first pixel is used
    final int sv = srcRawStorage[0];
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
        // lie inside that rectangle.
        int maskix = (y - dstY) * maskStride + (dx1 - dstX);
        // clipped scan line
        for (int x=dx1 ; x<dx2 ; x++, dstix++, maskix++) {
          final int dv = dstRawStorage[dstix];

          // get mask color value
          final int mv = maskRawStorage[maskix];
          final int faDivA = (mv >>> 24) ;         // alpha channel of input mask
          final int faDivR = (mv >>> 16) & 0xFF ;  // red channel of input mask
          final int faDivG = (mv >>> 8) & 0xFF ;   // green channel of input mask
          final int faDivB = (mv >>> 0) & 0xFF ;   // blue channel of input mask
          // a zero mask channel gives an unbounded factor, clamped below
          int faA = faDivA == 0 ? Integer.MAX_VALUE : ( MAXCHANNEL *  (MAXCHANNEL - (dv >>> 24) ) / faDivA );
          // All four factors use destination alpha, not the matching colour channel, and the
          // division truncates. With D.a = 128 and mask 200, the factor is 255 * 127 / 200 = 161.
          int faR = faDivR == 0 ? Integer.MAX_VALUE : ( MAXCHANNEL *  (MAXCHANNEL - (dv >>> 24) ) / faDivR );
          int faG = faDivG == 0 ? Integer.MAX_VALUE : ( MAXCHANNEL *  (MAXCHANNEL - (dv >>> 24) ) / faDivG );
          int faB = faDivB == 0 ? Integer.MAX_VALUE : ( MAXCHANNEL *  (MAXCHANNEL - (dv >>> 24) ) / faDivB );

          if (faA > MAXCHANNEL) {
            faA = MAXCHANNEL;
          }
          if (faR > MAXCHANNEL) {
            faR = MAXCHANNEL;
          }
          if (faG > MAXCHANNEL) {
            faG = MAXCHANNEL;
          }
          if (faB > MAXCHANNEL) {
            faB = MAXCHANNEL;
          }

          // The opaque source alpha is scaled by the mask alpha and by faA.
          int da = ((mv >>> 24) * faA + 127)/MAXCHANNEL + ((dv >>> 24));
          if (da > MAXCHANNEL) {
            da = MAXCHANNEL;
          }
          // With D.a = 128, mask 200, s = 100 and d = 50, the masked source is 78 and the factor
          // 161, and (12558 + 12750 + 127) / 255 = 99. Every product stays below 2^17, so int arithmetic cannot overflow.
          // The clamp keeps the channel in 8 bits.
          int dr = ( ((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127)/MAXCHANNEL) * faR + MAXCHANNEL * ((dv >>> 16) & 0xFF)  + 127)/MAXCHANNEL ;
          if (dr > MAXCHANNEL) {
            dr = MAXCHANNEL;
          }
          int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127)/MAXCHANNEL) * faG + MAXCHANNEL * ((dv >>> 8) & 0xFF) + 127)/MAXCHANNEL ;
          if (dg > MAXCHANNEL) {
            dg = MAXCHANNEL;
          }
          int db = ((((sv & 0xFF) * (mv & 0xFF) + 127)/MAXCHANNEL) * faB + MAXCHANNEL * (dv & 0xFF) + 127)/MAXCHANNEL ;
          if (db > MAXCHANNEL) {
            db = MAXCHANNEL;
          }

          // update destination with composed value: destination + source x mask x saturation factor
          dstRawStorage[dstix] = da<<24 | dr << 16 | dg << 8 | db;
        }
      }
    }
  }
}
