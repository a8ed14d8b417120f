/*
 * Image buffer of depth 1 with one bit plane for each image plane, drawing set pixels as 'o' and
 * clear ones as a space.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images;

import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.NotNull;

public class ImageBufferXYPixmap extends ImageBuffer {
  protected static final @NotNull String PLANE_LABEL = "Plane";

  public ImageBufferXYPixmap( @NotNull IImageFormats ifs, int w, int h, int nPlanes ) {
    super( ifs, 1, w, h, nPlanes );
  }

  public ImageBufferXYPixmap(@NotNull IImageFormats ifs, int w, int h, int nPlanes, byte[] data) {
    super(ifs, 1, w, h, nPlanes, data);
  }

  /**
   * For example planeN 2 gives "Plane 2 " with a trailing space.
   */
  @Override
  public String getPlanePrefix( int planeN ) {
    StringBuilder sb = new StringBuilder();

    sb.append( PLANE_LABEL );
    sb.append( ' ' );
    sb.append( planeN );
    sb.append( ' ' );

    return sb.toString();
  }

  @Override
  public char getCharForPixel( int data ) {
    return ( data == 0 ? ' ' : 'o' );
  }
}
