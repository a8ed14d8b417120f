package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composes an 8-bit alpha destination in place from one source alpha byte, only within the
 * destination clip. A null clip means the whole drawable extents.
 */
public class ComposeDisjointAtopReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeDisjointAtopReverse(BufferedImage maskImage) {
    this.maskImage = maskImage;
  }
  /**
   * do the composing operation
   * @param srcPicture the source picture
   * @param dstPicture the dest picture
   * @param dstClipOnSurface the applied dest clip  (can be null)
   * @param srcX the src x position
   * @param srcY the src y position
   * @param dstX the dest x position
   * @param dstY the dest y position
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    int mv;
    int da;
    byte sv;
    byte dv;
    var dstDrawable = dstPicture.getDrawable();
    IDDXDrawable dstIddxDrawable = dstDrawable.getDDXDrawable();
    ISurfaceBuffer dstBuffer = dstIddxDrawable.getBuffer();
    var dstRawStorage = (byte[])(dstBuffer.getRawStorage());
    // stride
    var dstStride = dstBuffer.getStorageStride();

    var srcDrawable = srcPicture.getDrawable();
    IDDXDrawable srcIddxDrawable = srcDrawable.getDDXDrawable();
    ISurfaceBuffer srcBuffer = srcIddxDrawable.getBuffer();
    var srcRawStorage = (byte[])(srcBuffer.getRawStorage());
    // Only the first source byte is read, so the same source alpha applies to every pixel. srcX
    // and srcY are not used.
    sv = srcRawStorage[0];

    var maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    var maskStride = maskImage.getWidth();

    if(dstClipOnSurface == null) {
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for(Box box : dstClipOnSurface) {
      var dx1 = box.getX1();
      var dy1 = box.getY1();
      var dx2 = box.getX2();
      var dy2 = box.getY2();
      for(var y=dy1 ; y <dy2 ; y++) {
        var dstix = (y * dstStride) + (dx1);
        // The mask pixel is at (x - dstX, y - dstY). Each clip box must lie inside the mask there.
        var maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for(var x = dx1; x<dx2; x++) {
          dv = dstRawStorage[dstix];
          // always full opacity for srcmask
          mv = maskRawStorage[maskix];

          // 255*(255-dv)/sv; sv=0 takes MAX_VALUE instead of dividing by zero. The cap at 255
          // keeps faA within a byte factor.
          var faA = (sv & 0xff) == 0 ? Integer.MAX_VALUE : 255*((255 - (dv & 0xff)))/(sv & 0xff);
          faA = faA > 255 ? 255 : faA;

          var fbDiv = dv & 0xff;
          // dv=0 maps to MAX_VALUE, giving fbA=0. Any other dv gives 255*(255-sv)/dv.
          var fbA = fbDiv == 0 ?  Integer.MAX_VALUE : 255*(255 - (sv & 0xff)) / fbDiv;
          fbA = fbA > 255 ? 0 : (255 - fbA);

          // Example: sv=200, dv=100 gives faA=197, fbA=115 and (39400+11500+127)/255=200. With
          // dv=0 the result equals sv.
          da = ((sv & 0xff) * faA + (dv & 0xff) * fbA + 0x7f) / 255;
          // The clamp bounds the value before the byte cast, which would wrap values above 255.
          if(da > 255) {
            da = 255;
          }
          // update dest alpha
          dstRawStorage[dstix] = (byte) da;

          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
