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
 * Composes an 8-bit alpha destination in place, one byte per pixel, visiting only the pixels
 * inside the destination clip. Box x2 and y2 are exclusive.
 */
public class ComposeConjointOutReverse implements IComposer {
  private final BufferedImage maskImage;

  public ComposeConjointOutReverse(BufferedImage maskImage) {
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
    byte da;
    byte dv;
    var drawable = dstPicture.getDrawable();
    IDDXDrawable iddxDrawable = drawable.getDDXDrawable();
    ISurfaceBuffer buffer = iddxDrawable.getBuffer();
    var dstRawStorage = (byte[])(buffer.getRawStorage());
    // stride
    var dstStride = buffer.getStorageStride();
    // Only the first source byte is read, so one source alpha applies to every pixel.
    var sa = ((byte[])(srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage()))[0] & 0xff;

    // getData returns a copy of the mask raster. Indexing rows by width assumes one int per pixel
    // with no row padding.
    var maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    var maskStride = maskImage.getWidth();

    if(dstClipOnSurface == null) {
      // A null clip means the whole drawable extents are composed.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    for(Box box : dstClipOnSurface) {
      var dx1 = box.getX1();
      var dy1 = box.getY1();
      var dx2 = box.getX2();
      var dy2 = box.getY2();
      for(var y=dy1 ; y <dy2 ; y++) {
        var dstix = (y * dstStride) + (dx1);
        // The mask is addressed relative to dstX and dstY, so every clip box must lie inside the
        // mask placed there, or the index runs out of bounds.
        var maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
        for(var x = dx1; x<dx2; x++) {
          dv = dstRawStorage[dstix];
          // always full opacity for srcmask
          mv = maskRawStorage[maskix];
          var fbDiv = dv & 0xff;
          // A dv of zero would divide by zero; MAX_VALUE makes the next line yield 0 instead.
          // Example with sa=255: dv=255 gives 65025/255=255, not above 255, so fbA=255-255=0;
          // dv=128 gives 508, above 255, so fbA=0. With sa=0, fbA=255.
          var fbA = fbDiv == 0 ?  Integer.MAX_VALUE : (sa*255) / fbDiv;
          fbA = fbA > 255 ? 0 : (255 - fbA);
          // Adding 0x7f rounds the division by 255 to the nearest value.
          da = (byte)((((dv & 0xff) * fbA + 0x7f) / 255));
          dstRawStorage[dstix] = da;

          ++dstix;
          ++maskix;
        }
      }
    }
  }
}
