package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Each output channel is the destination channel scaled by the source bit times the matching mask
 * channel. The top byte of the surface word is written as 0.
 */
public class ComposeDisjointInReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointInReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

    final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    final int dstStride = surfaceBuffer.getStorageStride();
    final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      // Without a clip, the whole drawable extents are composed.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    /** if the source x/y < 0 adjust the destination */
    if (srcX < 0) {
      dstX -= srcX;
      srcX = 0;
    }

    if (srcY < 0) {
      dstY -= srcY;
      srcY = 0;
    }


    // right and bottom edges of the source on its surface
    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
    final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

    final int toDestX = dstX - srcX;
    final int toDestY = dstY - srcY;

    // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
    final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
    final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride() << 5;
    for (Box box : dstClipOnSurface) {
      int dx1 = box.getX1();
      int dy1 = box.getY1();
      int dx2 = box.getX2();
      int dy2 = box.getY2();

      /**
       * clip X1,Y1,X2 & Y2 to the source extents
       */
      if (dx1 < srcX + toDestX) {
        dx1 = srcX + toDestX;
      }
      if (dy1 < srcY + toDestY) {
        dy1 = srcY + toDestY;
      }

      if (dx2 > srcX2 + toDestX) {
        dx2 = srcX2 + toDestX;
      }
      if (dy2 > srcY2 + toDestY) {
        dy2 = srcY2 + toDestY;
      }

      for (int y = dy1; y < dy2; y++) {
        int dstix = (y * dstStride) + dx1;
        // The mask origin sits at dstX/dstY; the clipping above keeps the row and column offsets
        // non-negative.
        int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

        for (int x = dx1; x < dx2; x++) {
          final int dv = dstRawStorage[dstix];
          // Source bit; sv times the mask is each channel's source alpha.
          int srcix = (y - toDestY) * srcStride + (x - toDestX);
          int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
          final int mv = sv * maskRawStorage[maskix];

          int fbDiv = 255;


          // The multiplication binds first: 255 * (255 - c), at most 65025, is divided by 255,
          // giving exactly 255 - c.
          int fbR = 255 * (255 - ((mv >>> 16) & 0xff)) / fbDiv;
          int fbG = 255 * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
          int fbB = 255 * (255 - ((mv) & 0xff)) / fbDiv;

          // Inverting gives back c, so fb equals the mask channel; c = 64 gives 64.
          fbR = fbR > 255 ? 0 : 255 - fbR;
          fbG = fbG > 255 ? 0 : 255 - fbG;
          fbB = fbB > 255 ? 0 : 255 - fbB;

          // scale each destination channel by its fb factor
          int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
          // Destination 200 with fb 64 rounds to 50. A mask channel of 0 clears the channel, and
          // 255 keeps it.
          int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
          int db = ((dv & 0xff) * fbB + 127) / 255;


          dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

          maskix += 1;
          dstix += 1;
        }

      }
    }

  }

}
