/*
 * Lists the compression techniques as constants visible only inside this package.
 */
package com.meldavex.rx.compressor.jdxpc;

enum CompressionTechnique {
  NoCompression,
  GZIP,
  Huffman,
  RLE_GZIP,
  RLE_Huffman,
  Rotated_GZIP,
  Rotated_Huffman,
  Rotated_RLE_GZIP,
  Rotated_RLE_Huffman,
  Range,
  RLE_Range,
  JPEG
}
