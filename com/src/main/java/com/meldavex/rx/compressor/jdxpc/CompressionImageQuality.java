/*
 * Pairs each quality level with a JPEG quality and a subsampling value, level 0 having the highest
 * JPEG quality.
 */
package com.meldavex.rx.compressor.jdxpc;

/**
 * Mapping of image quality to image compression settings.
 */
public enum CompressionImageQuality {
  _0(92,0),
  _1(80,1),
  _2(60,2),
  _3(40,2),
  _4(20,2);

  private int jpegQuality;
  private int subSample;

  private CompressionImageQuality(int jpegQuality, int subSample) {
    this.jpegQuality = jpegQuality;
    this.subSample = subSample;

  }

  public int getJpegQuality() {
    return jpegQuality;
  }

  public int getSubSample() {
    return subSample;
  }

  /**
   * Selects by ordinal, so getSettings(3) gives JPEG quality 40 with subsampling 2. Any value
   * outside 0..4 throws ArrayIndexOutOfBoundsException.
   */
  public static CompressionImageQuality getSettings(int imageQuality) {
    return CompressionImageQuality.values()[imageQuality];
  }
}
