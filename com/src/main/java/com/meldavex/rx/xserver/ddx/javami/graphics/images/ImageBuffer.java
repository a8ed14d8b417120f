/*
 * Holds the geometry and raw bytes of an image: depth, width, height, plane count and a row stride
 * that the image formats compute from width and depth. Subclasses fix the plane count or depth and
 * supply a label for each plane and a character for each pixel value. equals and hashCode compare
 * geometry and byte content but leave out the formats object.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.images;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for image data buffers. This is agnostic to the image data-type itself.
 */
public abstract class ImageBuffer implements Serializable {
  @OmitFromEqualsAndHashCode
  private final @NotNull IImageFormats imageFormats;
  private final int imageDepth;
  private final int width;
  private final int height;
  private final int nPlanes;
  private final int stride;
  private final @NotNull byte[] data;

  /**
   * Allocates stride*h*nPlanes bytes, so the stride is bytes per row of one plane; for example
   * stride 4, height 3 and two planes give 24 bytes.
   */
  protected ImageBuffer( @NotNull IImageFormats ifs, int imageDepth, int w, int h, int nPlanes ) {
    this( ifs, imageDepth, w, h, nPlanes, new byte[ ifs.stride(w, imageDepth) * h * nPlanes ] );
  }

  /**
   * Keeps the given array as the buffer; the stride is still recomputed from width and depth, not
   * derived from the array.
   */
  protected ImageBuffer( @NotNull IImageFormats ifs, int imageDepth, int w, int h, int nPlanes, @NotNull byte[] data ) {
    this.imageFormats = ifs;
    this.imageDepth = imageDepth;
    this.width = w;
    this.height = h;
    this.nPlanes = nPlanes;
    this.stride = ifs.stride(w, imageDepth);
    this.data = data;
  }

  public @NotNull byte[] getData() {
    return data;
  }

  public int getHeight() {
    return height;
  }

  public int getImageDepth() {
    return imageDepth;
  }

  public @NotNull IImageFormats getImageFormats() {
    return imageFormats;
  }

  public int getNPlanes() {
    return nPlanes;
  }

  public int getStride() {
    return stride;
  }

  public int getWidth() {
    return width;
  }

  public abstract String getPlanePrefix( int plane );
  public abstract char   getCharForPixel( int data );

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    // An exact class match is required, so an XY and a Z buffer with equal bytes are never equal.
    if (o == null || getClass() != o.getClass()) return false;

    ImageBuffer that = (ImageBuffer) o;

    return (    height      == that.height
             && imageDepth  == that.imageDepth
             && nPlanes     == that.nPlanes
             && stride      == that.stride
             && width       == that.width
             && Arrays.equals( data, that.data ) );
  }

  @Override
  public int hashCode() {
    int result;
    result = imageDepth;
    result = 31 * result + width;
    result = 31 * result + height;
    result = 31 * result + nPlanes;
    result = 31 * result + stride;
    result = 31 * result + Arrays.hashCode( data );
    return result;
  }
}
