/*
 * Accumulates compression figures for one combination of client, object, field and cache. Each
 * call to add folds in one item's original and encoded bit sizes and whether it used the cache,
 * updating the sums, sums of squares, encoded minimum and maximum, and hit and miss counts
 * together. The getters may be read at any time between adds. Instances are mutable, and equality
 * and hashing cover every counter as well as the identifying names.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Compression statistics for one field of an object, per client and cache.
 */
public class Statistics implements Serializable {

    /**
     * The identity fields are fixed at construction and, together with the counters, decide
     * equality.
     */
    private final int clientIndex;      // The client index
    private final String objectName;    // The object name
    private final String fieldName;     // The field name
    private final String cacheName;     // The cache name

    /**
     * Each add raises count by one and raises exactly one of hits or misses, so hits plus misses
     * always equals count.
     */
    private int count;                  // number of items
    private long originalBitSize;       // total number of bits
    private long encodedBitSize;
    /**
     * The sums of squares, kept beside the plain sums, let a caller derive a mean and spread of
     * sizes without storing each item.
     */
    private long originalBitSizeSquared;
    private long encodedBitSizeSquared;
    private int minEncodedBitSize;
    private int maxEncodedBitSize;
    private int hits;                   // number of cache hits on this field
    private int misses;                 // number of cache misses on this field

    public Statistics(int clientIndex, String objectName, String fieldName, String cacheName) {
        this.clientIndex = clientIndex;
        this.objectName = objectName;
        this.fieldName = fieldName;
        this.cacheName = cacheName;
        this.count = 0;
        this.originalBitSize = 0;
        this.encodedBitSize = 0;
        this.originalBitSizeSquared = 0;
        this.encodedBitSizeSquared = 0;
        // The minimum and maximum start at opposite extremes so that the first add replaces both;
        // while count is zero the getters return these sentinels rather than real sizes.
        this.minEncodedBitSize = Integer.MAX_VALUE;
        this.maxEncodedBitSize = Integer.MIN_VALUE;
        this.hits = 0;
        this.misses = 0;
    }

    /**
     * Add the size of an item (in bits).
     * @param originalBitSize - Size of the item before compression
     * @param encodedBitSize - Size of the item after compression
     * @param hit if this value used the cache?
     */
    public void add(int originalBitSize, int encodedBitSize, boolean hit) {
        // Example: starting empty, add(100, 40, true) then add(100, 60, false) gives count 2,
        // encoded sum 100, encoded squares 1600 + 3600 = 5200, min 40, max 60, one hit and one
        // miss.
        this.count += 1;
        this.originalBitSize += originalBitSize;
        this.encodedBitSize += encodedBitSize;
        // The cast to long comes before the multiply, so a size of 50000 bits squares to
        // 2500000000 instead of overflowing int.
        this.originalBitSizeSquared += (long) originalBitSize * originalBitSize;
        this.encodedBitSizeSquared += (long) encodedBitSize * encodedBitSize;
        this.minEncodedBitSize = Math.min(minEncodedBitSize, encodedBitSize);
        this.maxEncodedBitSize = Math.max(maxEncodedBitSize, encodedBitSize);
        if (hit) {
            this.hits += 1;
        } else {
            this.misses += 1;
        }
    }

    public int getClientIndex() {
        return clientIndex;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCacheName() {
        return cacheName;
    }

    public int getCount() {
        return count;
    }

    public long getOriginalBitSize() {
        return originalBitSize;
    }

    public long getEncodedBitSize() {
        return encodedBitSize;
    }

    public long getOriginalBitSizeSquared() {
        return originalBitSizeSquared;
    }

    public long getEncodedBitSizeSquared() {
        return encodedBitSizeSquared;
    }

    public int getMinEncodedBitSize() {
        return minEncodedBitSize;
    }

    public int getMaxEncodedBitSize() {
        return maxEncodedBitSize;
    }

    public int getHits() {
        return hits;
    }

    public int getMisses() {
        return misses;
    }

    @NotNull
    @Override
    public String toString() {
        // Only the identity and the hit and miss counts are printed; the size totals are left out.
        return "client=" + clientIndex + ", object=" + objectName + ", field=" + fieldName + ", cache=" + cacheName +
                ", hits=" + hits + ", misses=" + misses;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Statistics that = (Statistics) o;

        // All counters are compared, so two records for the same field stop being equal as soon as
        // their adds differ.
        return clientIndex == that.clientIndex &&
                count == that.count &&
                encodedBitSize == that.encodedBitSize &&
                encodedBitSizeSquared == that.encodedBitSizeSquared &&
                hits == that.hits &&
                maxEncodedBitSize == that.maxEncodedBitSize &&
                minEncodedBitSize == that.minEncodedBitSize &&
                misses == that.misses &&
                originalBitSize == that.originalBitSize &&
                originalBitSizeSquared == that.originalBitSizeSquared &&
                (cacheName != null ? cacheName.equals(that.cacheName) : that.cacheName == null) &&
                (fieldName != null ? fieldName.equals(that.fieldName) : that.fieldName == null) &&
                (objectName != null ? objectName.equals(that.objectName) : that.objectName == null);
    }

    @Override
    public int hashCode() {
        // The hash mixes in the mutable counters, so it changes after each add; an instance stored
        // in a hash-based collection must not be added to while it is stored there.
        int result = clientIndex;
        result = 31 * result + (objectName != null ? objectName.hashCode() : 0);
        result = 31 * result + (fieldName != null ? fieldName.hashCode() : 0);
        result = 31 * result + (cacheName != null ? cacheName.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (int) originalBitSize;
        result = 31 * result + (int) encodedBitSize;
        result = 31 * result + (int) (originalBitSizeSquared ^ (originalBitSizeSquared >>> 32));
        result = 31 * result + (int) (encodedBitSizeSquared ^ (encodedBitSizeSquared >>> 32));
        result = 31 * result + minEncodedBitSize;
        result = 31 * result + maxEncodedBitSize;
        result = 31 * result + hits;
        result = 31 * result + misses;
        return result;
    }
}
