package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Component-alpha OVER into a destination without alpha. The source is weighted by the mask byte
 * and the destination keeps 255 minus the source alpha times the mask byte per channel.
 */
public class ComposeOver
    implements IComposer {
  
  private final BufferedImage maskImage;

  public ComposeOver(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }

  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {


    IDDXDrawable dstOwner = dstPicture.getDrawable().getDDXDrawable();
    IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

    ISurfaceBuffer dstBuffer = dstOwner.getBuffer();

    final int[]
        dst =
        (int[]) dstBuffer.getRawStorage();
    final int dstStride = dstBuffer.getStorageStride();

    ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

    final int[]
        src =
        (int[]) srcBuffer.getRawStorage();
    final int srcStride = srcBuffer.getStorageStride();

    // BufferedImage.getData returns a copy of the mask, and the cast requires an int-backed image.
    // Rows are indexed using the image width as the stride.
    final DataBufferInt maskdb = (DataBufferInt)maskImage.getData().getDataBuffer();
    final int[] mask = maskdb.getData();
    final int maskStride = maskImage.getWidth();

    if (dstClipOnSurface == null) {
      dstClipOnSurface =
          RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }


    // Moving the destination by the same amount keeps source and destination aligned: srcX = -3,
    // dstX = 10 becomes srcX = 0, dstX = 13.
    if (srcX < 0) {
      // srcX is negative so this is like adding
      dstX -= srcX;
      srcX = 0;
    }

    if (srcY < 0) {
      // srcY is negative so this is like adding
      dstY -= srcY;
      srcY = 0;
    }

    Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
    int srcx2 =  srcPicture.getDrawable().getWidth() + translation.x;
    int srcy2 = srcPicture.getDrawable().getHeight() + translation.y;

    int toDestX = dstX - srcX;
    int toDestY = dstY - srcY;

    for ( Box box : dstClipOnSurface ) {
      int xFrom = box.getX1();
      int yFrom = box.getY1();
      int xTo = box.getX2();
      int yTo = box.getY2();

      // Each box is clipped to the area where source pixels exist, in destination space.
      if( xFrom < srcX + toDestX ) xFrom = srcX + toDestX;
      if( yFrom < srcY + toDestY ) yFrom= srcY + toDestY;

      if( xTo > srcx2 + toDestX ) xTo = srcx2 + toDestX;
      if( yTo > srcy2 + toDestY ) yTo = srcy2 + toDestY;


      for (int y = yFrom; y < yTo; y++) {

        int srcix = ((y-toDestY) * srcStride) + xFrom - toDestX;
        int dstix = (y * dstStride) + xFrom;
        // The mask origin sits at the adjusted dstX, dstY.
        int maskix = (y - (dstY)) * maskStride + (xFrom-(dstX));


        for( int x=xFrom; x<xTo; x++,srcix++,dstix++,maskix++ ) {

          final int s = src[srcix];
          final int d = dst[dstix];
          final int m = mask[maskix];

          // source is weighted by the mask, destination is scaled by the inverse of source alpha
          // times mask, per component
          final int fbx = 255-(s>>>24)*(m&0xff)/255;
          final int fby = 255-(s>>>24)*(m>>>8&0xff)/255;
          final int fbz = 255-(s>>>24)*(m>>>16&0xff)/255;


          // The clamp guards a source channel above the source alpha; an opaque s 255 and d 255
          // with mask 0 sum to 65025, which rounds to 255.
          int rxo = ((m&0xff) * ( (s >>> 16) & 0xFF)) + ( ( (d >>> 16) & 0xFF) * fbx);
          rxo = (rxo + 127) /255;
          if (rxo > 255) rxo = 255;

          int gxo = ((m>>>8&0xff) * ( (s >>> 8) & 0xFF)) + ( ( (d >>> 8) & 0xFF) * fby);
          gxo = (gxo + 127) /255;
          if (gxo > 255) gxo = 255;

          int bxo = ((m>>>16&0xff) * ( (s >>> 0) & 0xFF)) + ( ( (d >>> 0) & 0xFF) * fbz);
          bxo = (bxo + 127) /255;
          if (bxo > 255) bxo = 255;

          int ro = rxo;
          int go = gxo;
          int bo = bxo;

          // The top byte is written as 0 because the destination has no alpha.
          dst[dstix] = ( ro << 16 | go << 8 | bo);

        }
      }
    }


  }
}
