package com.meldavex.rx.compressor.jdxpc;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Move Toward Front (MTF) cache of integer values; on a cache miss the difference to the previous value is encoded
 *
 */
public class IntCache extends MoveTowardFrontCache<Integer> {

    /**
     * With a history of 1, the weighted average below reduces to the most recent block size.
     */
    public final static int BLOCK_SIZE_HISTORY_SIZE = 1;
    private int lastValueInserted;
    private int lastDiff, predictedBlockSize;
    @NotNull
    private int[] blockSizeHistoryCache = new int[BLOCK_SIZE_HISTORY_SIZE];
    private int blockSizeIndex;

    public IntCache(int size) {
        this(size, 6);
    }

    public IntCache(int size, int initialBlockSize) {
        super(size);
        lastValueInserted = 0;
        lastDiff = 0;
        predictedBlockSize = initialBlockSize;
        blockSizeIndex = 0;
    }

    /**
     * Private utility constructor for <code>copy</code>
     */
    private IntCache(int maxSize, int lastValueInserted, int lastDiff, int predictedBlockSize, int[] blockSizeHistoryCache, int blockSizeIndex) {
        super(maxSize);
        this.lastValueInserted = lastValueInserted;
        this.lastDiff = lastDiff;
        this.predictedBlockSize = predictedBlockSize;
        // The history array is copied so that later block-size updates on the copy do not change
        // this cache.
        this.blockSizeHistoryCache = Arrays.copyOf(blockSizeHistoryCache, blockSizeHistoryCache.length);
        this.blockSizeIndex = blockSizeIndex;
    }

    public IntCache copy() {
        final IntCache result = new IntCache(maxSize, lastValueInserted, lastDiff, predictedBlockSize, blockSizeHistoryCache, blockSizeIndex);
        result.buffer.addAll(buffer);
        return result;
    }

    int getLastDiff() {
        return lastDiff;
    }

    int getBlockSize() {
        return predictedBlockSize;
    }

    /**
     * lookup the next value int the cache.
     *
     * @param value       - the value to look up
     * @param indexResult - the index at which the value is found if in cache (0 - MAX_CACHE_SIZE). If the value is not
     *                    in the cache, this is the cache miss case.
     * @param mask        a value with high-order zeros and low-order ones, to specify the number of bits. E.g., 000...00111
     *                    - partial data will always have high order zeros (e.g., non-byte values), so mask high-order bits.
     * @param sameDiff    set to true if the difference between the current value and the previous is the same as that
     *                    computed for the previous iteration.
     * @return - whether the value was in the cache
     */
    protected boolean lookup(final int value[], int indexResult[], final int mask, boolean[] sameDiff) {

        // After masking, value keeps only the low numBits bits. For a miss it is then replaced by
        // the masked difference.
        value[0] &= mask;  // in case high order bits are garbage

        if (maxSize > 0) {
            // On a hit, lastValueInserted and lastDiff are left unchanged, and the found entry
            // moves toward the front.
            final int index = buffer.indexOf(value[0]);

            if (index >= 0) {
                indexResult[0] = index;
                //cache hit!
                get(index);
                return true;
            }

            //cache miss - simply insert the value
            super.insert(value[0]);
        }

        //cache miss

        //encode diff
        int diff = value[0] - lastValueInserted;
        lastValueInserted = value[0] & mask;
        // The difference wraps within the mask width. With mask 0xFF, a previous value of 10 and a
        // new value of 5, the diff of -5 is stored as 251.
        value[0] = diff & mask;
        // This compares against the diff from the previous miss, before
        // determinePredictedBlockSize replaces lastDiff.
        sameDiff[0] = (value[0] == lastDiff);

        //block size computed if the difference is different from the last one
        if (!sameDiff[0]) {
            // Skipped when the diff repeats, so lastDiff and the predicted block size stay as they
            // were. The decoder's insert applies the same rule.
            determinePredictedBlockSize(value[0], mask);
        }

        return false;
    }

    public boolean lookup(Integer value, int indexResult[]) {
        // These overloads are blocked because an IntCache needs the mask to compute differences
        // and block sizes.
        throw new IllegalStateException("for IntCache, call lookup(value, indexResult, mask, sameDiff)");
    }


    /**
     * performs the insertion for an {@link IntCache} -- differs from standard cache because the full data value is not
     * inserted -- the difference with the previous entry in the cache is inserted instead
     *
     * @param value the cache actually saves delta values: the n-th value is the difference between the n-th value and the
     *              previous value
     * @param mask  high-order zeros, low-order 1's: to be displayed in the number of bits specified, e.g., 00..00011.
     *              This is required to determine the predicted block size
     * @return the value inserted
     */
    int insert(int value, int mask) {

        int insertionPoint = getInsertionPoint();

        //determine the predicted block size
        if (lastDiff != value) {
            // This mirrors the encoder's lookup, so both sides predict the same block size for the
            // next value.
            determinePredictedBlockSize(value, mask);
        }

        // The value is a delta, and adding it rebuilds the original value. With mask 0xFF, 10 +
        // 251 = 261, masked to 5.
        lastValueInserted += value;
        lastValueInserted &= mask;

        //cache insertion at appropriate insertion point
        if (maxSize > 0) {
            // Unlike the base insert, nothing here trims the list to maxSize.
            if (insertionPoint == buffer.size()) {
                buffer.add(lastValueInserted);
            } else {
                buffer.set(insertionPoint, lastValueInserted);
            }
        }
        return lastValueInserted;
    }

    public Integer insert(Integer value) {
        throw new IllegalStateException("for IntCache, call insert(value, mask)");
    }

    /**
     * determine the predicted block size based on the difference between the current value and the previous one
     *
     * @param value the value for which to determine the block size
     * @param mask  high-order zeros, low-order 1's: to be displayed in the number of bits specified, e.g., 00..00011
     */
    private void determinePredictedBlockSize(int value, int mask) {

        lastDiff = value;
        int lastChangeIndex = 0;
        // This finds the highest bit position whose bit differs from the bit below it within the
        // mask width. The run of equal top bits, whether zeros or ones, is not counted. For
        // example, 0x05 and 0xFB under mask 0xFF both give 3, so the block size is 4.
        boolean lastBitIsOne = (lastDiff & 0x01) != 0;

        for (int j = 1, nextMask = 0x02; (nextMask & mask) != 0; nextMask <<= 1, j++) {
            boolean nextBitIsOne = (lastDiff & nextMask) != 0;
            if (nextBitIsOne != lastBitIsOne) {
                lastChangeIndex = j;
            }
            lastBitIsOne = nextBitIsOne;
        }

        //weighted average over the block size history - block size is at least 2 bits wide
        blockSizeHistoryCache[blockSizeIndex] = Math.max(lastChangeIndex + 1, 2);

        // A history slot holding 0 is unfilled and is skipped below. The current slot is always at
        // least 2, so weightedCount is never 0.
        int weightedSum = 0;
        int weightedCount = 0;
        int weight = 1;

        // This walks the history from newest to oldest, wrapping negative indices to the end of
        // the array, with each older entry weighted one less.
        for (int i = blockSizeIndex; i > blockSizeIndex - BLOCK_SIZE_HISTORY_SIZE; i--) {
            final int target = i < 0 ? i + BLOCK_SIZE_HISTORY_SIZE : i;
            if (blockSizeHistoryCache[target] != 0) {
                weightedSum += (blockSizeHistoryCache[target] * weight);
                weightedCount += weight;
                weight--;
            }
        }

        // Advance the circular history index before storing the rounded-up weighted mean.
        if (++blockSizeIndex >= BLOCK_SIZE_HISTORY_SIZE) blockSizeIndex = 0;
        predictedBlockSize = (int) Math.ceil((double) weightedSum / (double) weightedCount);
    }

    /**
     * Use to encode values using the cache.
     *
     * @param encodeBuffer the buffer to encode
     * @param value        - the value to encode
     * @param numBits      - the number of bits (1-32)
     */
    final public void encodeWithCache(EncodeBuffer encodeBuffer, Integer value, int numBits) {
        encodeWithCache(encodeBuffer, value, numBits, getBlockSize());
    }

    public void encodeWithCache(EncodeBuffer encodeBuffer, Integer value, int numBits, int blockSize) {
        final int vValue[] = {value};
        final int index[] = {0};
        final boolean sameDiff[] = {false};
        // The miss layout is: escape index (only when maxSize > 0), then 1 for a repeated diff, or
        // 0 followed by the diff in blockSize-bit blocks.
        if (lookup(vValue, index, Constants.partialIntMask(numBits), sameDiff)) {
            //fall through when cache hit
            encodeBuffer.encodeIndex(index[0], false);
        } else {
            //cache miss - escape index (only when the cache is in use), followed by a bit telling whether the
            //difference is the same as the last one
            if (maxSize > 0) {
                // The decoder skips reading an index when maxSize is 0, so the escape must be
                // omitted in exactly that case.
                encodeBuffer.encodeEscapeIndex();
            }
            if (sameDiff[0]) {
                //delta cache hit, so escape index + 1 more bit
                encodeBuffer.writeLowOrderNBits(1, 1);
            } else {
                //delta cache miss, so escape index + 0 + actual data block
                encodeBuffer.writeLowOrderNBits(0, 1);
                // vValue now holds the masked diff, not the original value.
                encodeBuffer.blockEncode(vValue[0], numBits, blockSize);
            }
        }
    }

    public Integer decodeWithCache(DecodeBuffer decodeBuffer, int numBits) {
        return decodeWithCache(decodeBuffer, numBits, getBlockSize());
    }


    public Integer decodeWithCache(DecodeBuffer decodeBuffer, int numBits, int blockSize) {
        int index;

        // With no cache there is no index in the stream. Every value is treated as a miss,
        // matching the encoder.
        if (maxSize == 0) {
            index = CACHE_MISS_INDEX;
        } else {
            index = decodeBuffer.countLeadingZeros();
        }

        if (index == CACHE_MISS_INDEX) {
            //this is the cache miss case - a same-diff bit follows, then the value if the difference changed
            final int sameDiff = decodeBuffer.readLowOrderNBits(1);
            int result;
            // A set bit means the diff repeats, so the last diff is reused without reading a
            // value.
            if (sameDiff != 0) {
                //get the last diff
                result = getLastDiff();
            } else {
                //add the current value & store it
                result = decodeBuffer.blockDecode(numBits, blockSize);
            }
            // insert turns the diff back into the value and updates lastDiff and the block size,
            // keeping the decoder in step with the encoder.
            result = insert(result, Constants.partialIntMask(numBits));
            return result;
        } else {
            //other cases - one or more leading zeros. the number of leading zeros is equal to the index.
            //the index that is decoded is one greater than the transmitted index, because the cache miss bit takes up
            //space.
            if (index > CACHE_MISS_INDEX) --index;
            if (index > getSize()) {
                throw new RuntimeException("index = " + index + ", cache size = " + getSize());
            }
            return get(index);
        }

    }

    @Override
    public Integer intToE(int value) {
        return value;
    }

    @Override
    protected int eToInt(Integer value) {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final IntCache intCache = (IntCache) o;

        return blockSizeIndex == intCache.blockSizeIndex
                && lastDiff == intCache.lastDiff
                && lastValueInserted == intCache.lastValueInserted
                && predictedBlockSize == intCache.predictedBlockSize
                && Arrays.equals(blockSizeHistoryCache, intCache.blockSizeHistoryCache);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + lastValueInserted;
        result = 31 * result + lastDiff;
        result = 31 * result + predictedBlockSize;
        result = 31 * result + Arrays.hashCode(blockSizeHistoryCache);
        result = 31 * result + blockSizeIndex;
        return result;
    }
}
