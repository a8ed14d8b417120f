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
 * Xor: A(S) + A(D) - 2 * A(S) * A(D) = (1 -DA) * S + (1 - SA) * D
 */
public class ComposeXor implements IComposer
{
  private final BufferedImage maskImage;

  public ComposeXor(final BufferedImage maskImage)
  {
    this.maskImage = maskImage;
  }

  /**
   * The source is a 1x1 picture, so only its first pixel is used, and srcX and srcY do not matter.
   * The source side is weighted by the destination's free alpha alone. The destination side is
   * weighted per channel by the inverted mask.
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
          // source alpha is taken as 255, scaled by the mask
          final int fa = MAXCHANNEL - (dv >>> 24) ;          // (1 - da) inverted alpha of destination
          final int fbA = MAXCHANNEL - (mv >>> 24) ;           // (1 - ma)  inverted alpha channel of input mask
          final int fbR = MAXCHANNEL - ((mv >>> 16) & 0xFF) ;  // (1 - mr)
          final int fbG = MAXCHANNEL - ((mv >>> 8) & 0xFF) ;   // (1 - mg)
          final int fbB = MAXCHANNEL - (mv & 0xFF) ;           // (1 - mb)
          // With D.a = 0, alpha becomes the mask alpha.
          // With D.a = 255, the source term drops out and alpha becomes 255 - mask alpha.
          int da = ((((mv >>> 24) * fa) + ((dv >>> 24) * fbA) + 127)/MAXCHANNEL) ;
          if (da > MAXCHANNEL) {
            da = MAXCHANNEL;
          }
          // The clamp keeps the channel within its 8 bits in the packed pixel.
          int dr = (((((sv >>> 16) & 0xFF) * ((mv >>> 16) & 0xFF) + 127)/MAXCHANNEL) * fa + ((dv >>> 16) & 0xFF) * fbR +127)/MAXCHANNEL ;
          if (dr > MAXCHANNEL) {
            dr = MAXCHANNEL;
          }
          int dg = (((((sv >>> 8) & 0xFF) * ((mv >>> 8) & 0xFF) + 127)/MAXCHANNEL) * fa + ((dv >>> 8) & 0xFF) * fbG +127)/MAXCHANNEL ;
          if (dg > MAXCHANNEL) {
            dg = MAXCHANNEL;
          }
          int db = ((((sv & 0xFF) * (mv & 0xFF) + 127)/MAXCHANNEL) * fa + (dv & 0xFF) * fbB +127)/MAXCHANNEL ;
          if (db > MAXCHANNEL) {
            db = MAXCHANNEL;
          }
          // update destination with composed value: source x mask x (1 - da) + destination x (1 - mask)
          dstRawStorage[dstix] = da<<24 | dr << 16 | dg << 8 | db;
        }
      }
    }
  }
}
