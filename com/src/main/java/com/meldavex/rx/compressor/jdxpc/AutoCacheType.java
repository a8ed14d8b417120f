/*
 * Names the cache kinds as enum constants, plus an Unspecified constant.
 */
package com.meldavex.rx.compressor.jdxpc;

/**
 * Auto cache type.
 */
public enum AutoCacheType {
  IntCache,
  ShortCache,
  DifferentialIntCache,
  DifferentialShortCache,
  CharCache,
  Unspecified
}
