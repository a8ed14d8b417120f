/*
 * Pairs a HuffmanHistogram with a HuffmanCoder in two private fields.
 */
package com.meldavex.rx.compressor.jdxpc;

public class HuffmanCoderCacheEntry {
  private HuffmanHistogram histogram;
  private HuffmanCoder coder;

}
