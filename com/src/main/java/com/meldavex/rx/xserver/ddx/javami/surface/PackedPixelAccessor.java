/*
 * Reads and writes sub-word pixels packed into a SurfaceBuffer's 32-bit storage words, keeping one
 * cached word that is written back later. getPixel records the word and bit position it read, so a
 * following putPixel can update that pixel. Writes reach storage only after flushCache or a move
 * to another word.
 */
package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Order;

import org.jetbrains.annotations.NotNull;

public class PackedPixelAccessor {

  protected final @NotNull SurfaceBuffer surfaceBuffer;
  protected final int    pixelBits;
  protected final int    pixelMask;
  protected final Order  pixelOrder;
  protected       int    cacheChunkIndex;
  protected       int    cacheChunk;
  protected       boolean cacheDirty;
  protected       int    chunkIndex;
  protected       int    chunk;
  protected       int    pixelInChunkMask;
  protected       int    pixelInChunkOffset;

  public PackedPixelAccessor(final @NotNull SurfaceBuffer surfaceBuffer, final Order pixelOrder) {
    this.surfaceBuffer = surfaceBuffer;
    this.pixelBits = surfaceBuffer.getDepth();
    this.pixelMask = Mask.nBits(pixelBits);
    this.pixelOrder = pixelOrder;
    initCache();
    chunkIndex = -1;
    chunk = 0;
    pixelInChunkMask = 0;
    pixelInChunkOffset = 0;
  }


  public final void initCache() {
    cacheChunkIndex = -1;
    cacheChunk = 0;
    cacheDirty = false;
  }

  public Order getPixelOrder() {
    return pixelOrder;
  }

  public int getPixel(final int pixelIndex) {
    chunkIndex = (pixelIndex >> surfaceBuffer.getPixelsPerStorageUnitLogTwo());
    chunk = get(chunkIndex);
    // pixelOrder decides which end of the word pixel 0 occupies: LSB-first counts slots from bit
    // 0, MSB-first from the top slot.
    int pixelInUnit = pixelIndex % surfaceBuffer.getPixelsPerStorageUnit();
    if (pixelOrder == Order.MSBFirst) {
      pixelInUnit = (surfaceBuffer.getPixelsPerStorageUnit() - 1) - pixelInUnit;
    }
    pixelInChunkOffset = pixelInUnit * pixelBits;
    pixelInChunkMask = pixelMask << pixelInChunkOffset;
    return (chunk & pixelInChunkMask) >>> pixelInChunkOffset;
  }


  public int get(int index) {
    if (didChangePosition(index)) {
      // Only a changed index reads storage, and didChangePosition has already flushed the old
      // word.
      cacheChunk = surfaceBuffer.rawGet(cacheChunkIndex);
    }
    return cacheChunk;
  }

  protected boolean didChangePosition(final int index) {
    boolean result = false;
    if (cacheChunkIndex != index) {
      flushCache();
      cacheChunkIndex = index;
      result = true;
    }
    return result;
  }

  public void flushCache() {
    if (cacheDirty) {
      surfaceBuffer.rawPut(cacheChunkIndex, cacheChunk);
      cacheDirty = false;
    }
  }

  public void putPixel(int value) {
    if (chunkIndex < 0) {
      throw new IllegalStateException("Attempt to put a pixel value without retrieving it first");
    }
    // Clears the slot, then ORs in the value masked to it, so extra high bits in value are
    // dropped.
    chunk &= ~pixelInChunkMask;
    chunk |= (value << pixelInChunkOffset) & pixelInChunkMask;
    put(chunkIndex, chunk);
    // Resets so each putPixel needs a fresh getPixel; a second put without one throws.
    chunkIndex = -1;
  }

  public void put(int index, int value) {
    // A write to a new word replaces it whole without reading storage. The same value at the same
    // index leaves the word clean.
    if (didChangePosition(index) || cacheChunk != value) {
      cacheChunk = value;
      cacheDirty = true;
    }
  }

}
