/*
 * Bundles a fixed set of int caches, an atom table and a text compressor so they travel as one
 * object. The constructor builds every cache empty, with size 16 except the timestamp cache of
 * size 8. It also creates miscText from the given compressor base. equals and hashCode work field
 * by field on this accumulated state, so two instances match only while their caches have gone
 * through identical updates.
 */
package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.xserver.dix.IAtomTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common cache.
 */
public class CommonCache {
  @NotNull
  public final IntCache colormapCache;
  @NotNull
  public final IntCache drawableCache;
  @NotNull
  public final DifferentialIntCache fontCache;
  @NotNull
  public final IntCache regionCache;
  @NotNull
  public final DifferentialIntCache timestampCache;
  @NotNull
  public final IntCache visualCache;
  @NotNull
  public final IntCache windowCache;
  @NotNull
  public final TextCompressorBase miscTextBase;
  @NotNull
  public final TextCompressorBase.TextCompressor miscText;
  @NotNull
  public final IAtomTable atomFactory;

  public CommonCache(@NotNull IAtomTable atomFactory, @NotNull TextCompressorBase compressorBase) {
    colormapCache = new IntCache(16);
    drawableCache = new IntCache(16);
    // fontCache and timestampCache are differential caches that remember the previous value.
    // Encoding and decoding must use them on the same sequence of values.
    fontCache = new DifferentialIntCache(16);
    regionCache = new IntCache(16);
    timestampCache = new DifferentialIntCache(8);
    visualCache = new IntCache(16);
    windowCache = new IntCache(16);
    this.atomFactory = atomFactory;
    miscTextBase = compressorBase;
    // Each CommonCache gets its own compressor from createCompressor, while miscTextBase keeps the
    // base instance passed in.
    miscText = compressorBase.createCompressor();
  }

  /**
   * Fields are checked in a fixed order and the first unequal one ends the comparison. atomFactory
   * is compared with its own equals, so equality also depends on the atom table.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) {
      return mismatchBreakpointChance();
    }

    CommonCache that = (CommonCache) o;
    if (!atomFactory.equals(that.atomFactory)) {
      return mismatchBreakpointChance();
    }
    if (!colormapCache.equals(that.colormapCache)) {
      return mismatchBreakpointChance();
    }
    if (!drawableCache.equals(that.drawableCache)) {
      return mismatchBreakpointChance();
    }
    if (!fontCache.equals(that.fontCache)) {
      return mismatchBreakpointChance();
    }
    if (!miscText.equals(that.miscText)) {
      return mismatchBreakpointChance();
    }
    if (!miscTextBase.equals(that.miscTextBase)) {
      return mismatchBreakpointChance();
    }
    if (!regionCache.equals(that.regionCache)) {
      return mismatchBreakpointChance();
    }
    if (!timestampCache.equals(that.timestampCache)) {
      return mismatchBreakpointChance();
    }
    if (!visualCache.equals(that.visualCache)) {
      return mismatchBreakpointChance();
    }
    if (!windowCache.equals(that.windowCache)) {
      return mismatchBreakpointChance();
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = colormapCache.hashCode();
    result = 31 * result + drawableCache.hashCode();
    result = 31 * result + fontCache.hashCode();
    result = 31 * result + regionCache.hashCode();
    result = 31 * result + timestampCache.hashCode();
    result = 31 * result + visualCache.hashCode();
    result = 31 * result + windowCache.hashCode();
    result = 31 * result + miscTextBase.hashCode();
    result = 31 * result + miscText.hashCode();
    result = 31 * result + atomFactory.hashCode();
    return result;
  }

  /**
   * Every failed check in equals returns through this one method, which always yields false.
   */
  private boolean mismatchBreakpointChance() { return false; }
}
