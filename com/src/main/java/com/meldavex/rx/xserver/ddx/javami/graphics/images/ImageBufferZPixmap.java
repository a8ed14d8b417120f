/*
 * Single-plane image buffer of a given depth, which can also be built by cutting a rectangle out
 * of another such buffer.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.NotNull;

public class ImageBufferZPixmap extends ImageBuffer {

  public ImageBufferZPixmap(@NotNull IImageFormats ifs, int depth, int w, int h) {
    super(ifs, depth, w, h, 1);
  }

  public ImageBufferZPixmap(@NotNull IImageFormats ifs, int depth, int w, int h, byte[] data) {
    super(ifs, depth, w, h, 1, data);
  }

  public ImageBufferZPixmap(IImageFormats imageFormats, ImageBufferZPixmap imageBuffer, Box extentsBox) {
    super( imageFormats,
           imageBuffer.getImageDepth(),
           extentsBox.getWidth(),
           extentsBox.getHeight(),
           1
         );

    // bpp is bytes per pixel. For example 4 bytes, source stride 400 and a box at left 10, top 2
    // start the copy at byte 2*400+10*4 = 840. Each row then copies this buffer's stride and
    // advances each side by its own stride.
    int bpp = imageFormats.bitsPerPixel( imageBuffer.getImageDepth() ) >> 3;
    int srcBase = (extentsBox.top() * imageBuffer.getStride()) + (extentsBox.left() * bpp);
    int destBase = 0;
    for ( int rowN = 0; rowN < extentsBox.getHeight(); rowN++ ) {
      System.arraycopy( imageBuffer.getData(), srcBase, getData(), destBase, getStride() );
      srcBase += imageBuffer.getStride();
      destBase += getStride();
    }
  }

  @Override
  public String getPlanePrefix( int planeN ) {
    return "";
  }

  @Override
  public char getCharForPixel( int data ) {
    // The pixel is read as unsigned: 0 is a space, 1 to 9 give their digits, and larger values
    // give 'a' plus the value mod 10, so 12 gives 'c'.
    final long ldata = (long)data & 0xFFFFFFFFL;
    char result;
    if ( ldata == 0L ) {
      result = ' ';
    } else if ( ldata <= 9 ) {
      result = (char)(1 + '0' + ((ldata % 10) - 1));
    } else {
      result = (char)('a' + (ldata % 10));
    }
    return result;
  }
}
