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
 * Composes an 8-bit alpha destination in place using a single source alpha byte, one byte per
 * pixel, inside the destination clip.
 */
public class ComposeConjointOver implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOver(BufferedImage maskImage) {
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
    // Only the first source byte is read, so one source alpha applies to every pixel. srcX and
    // srcY are not used.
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
        // The destination row starts at y times the stride in bytes, plus x1.
        var dstix = (y * dstStride) + (dx1);
        // The mask pixel is taken at (x - dstX, y - dstY). Each clip box must fall inside the mask
        // at that offset.
        var maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for(var x = dx1; x<dx2; x++) {
          dv = dstRawStorage[dstix];
          // always full opacity for srcmask
          mv = maskRawStorage[maskix];

          var fbDiv = dv & 0xff;
          // The zero guard maps dv=0 to MAX_VALUE, which the next line turns into 0. Example:
          // sv=200, dv=255 gives 200, so fbA=55.
          var fbA = fbDiv == 0 ?  Integer.MAX_VALUE : ((sv & 0xff)*255) / fbDiv;
          fbA = fbA > 255 ? 0 : (255 - fbA);
          // Example: sv=200, dv=255 gives fbA=55 and (51000+14025+127)/255=255. Adding 0x7f rounds to
          // nearest.
          da = ((sv & 0xff)*255 + (dv & 0xff) * fbA + 0x7f) / 255;
          // The clamp keeps the value within 0..255 before the byte cast, which would otherwise
          // wrap.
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
