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
 * Over with component alpha mask: S * M + D * (1 - M) (per channel)
 */
public class ComposeOver implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeOver(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * The source is a 1x1 picture repeated over the whole area, so srcX and srcY do not matter. Its
   * alpha is taken as 255, and its colour is added at full weight, unscaled by the mask. Only the
   * destination share is reduced, per channel, by (255 - mask).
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
          final int fbA = MAXCHANNEL - (mv >>> 24) ;           // (1 - ma)  inverted alpha channel of input mask
          final int fbR = MAXCHANNEL - ((mv >>> 16) & 0xFF) ;  // (1 - mr)
          final int fbG = MAXCHANNEL - ((mv >>> 8) & 0xFF) ;   // (1 - mg)
          final int fbB = MAXCHANNEL - (mv & 0xFF) ;           // (1 - mb)
          // The opaque source alpha is scaled by the mask alpha.
          int da = (MAXCHANNEL * (mv >>> 24) + (dv >>> 24) * fbA + 127)/MAXCHANNEL ;
          if (da > MAXCHANNEL) {
            da = MAXCHANNEL;
          }
          // The source and destination terms can together pass 255, so each channel is clamped
          // to stay within its 8 bits when packed.
          int dr = (((mv >>> 16) & 0xFF) * ((sv >>> 16) & 0xFF) + ((dv >>> 16) & 0xFF) * fbR +127)/MAXCHANNEL ;
          if (dr > MAXCHANNEL) {
            dr = MAXCHANNEL;
          }
          int dg = (((mv >>> 8) & 0xFF) * ((sv >>> 8) & 0xFF) + ((dv >>> 8) & 0xFF) * fbG +127)/MAXCHANNEL ;
          if (dg > MAXCHANNEL) {
            dg = MAXCHANNEL;
          }
          int db = ((mv & 0xFF) * (sv & 0xFF) + (dv & 0xFF) * fbB +127)/MAXCHANNEL ;
          if (db > MAXCHANNEL) {
            db = MAXCHANNEL;
          }

          // update destination with composed value: source x mask + destination x (1 - mask)
          dstRawStorage[dstix] = (da<<24) | (dr << 16) | (dg << 8) | db;
        }
      }
    }
  }
}
